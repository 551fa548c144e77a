/*
 * An empty Component subclass, used in ComponentEntry.main as an identity probe.
 */
package com.ixtenor.zoom.gui.singleton;

import java.awt.Component;

final class ProbeComponent extends Component {
}
