/*
 * Contract that exporters implement: a completion check, a write and a close.
 */
package com.ixtenor.zoom.export.writer;

import java.io.IOException;

public interface Exporter 
{
  public boolean isComplete();

  public void write() throws IOException, InterruptedException;

  public void close();
}
