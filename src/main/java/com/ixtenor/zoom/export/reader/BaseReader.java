/*
 * Abstract base for readers, with one static verbose setting shared by every subclass.
 */
package com.ixtenor.zoom.export.reader;

public abstract class BaseReader implements ReaderContract
{
  public static int verbose;
}
