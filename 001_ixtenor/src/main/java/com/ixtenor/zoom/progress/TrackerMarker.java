package com.ixtenor.zoom.progress;

interface TrackerMarker {
}
