package com.ixtenor.zoom.export.writer;

import com.ixtenor.zoom.gui.common.FileOpenDialog;

import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;

/**
 * Base of the exporters: asks for the destination file, and writes lines to it.
 */
abstract class AbstractExporter implements Exporter
{
  protected static int verbose;

  protected String newline = "\n";

  protected OutputStream out;

  /** The destination; asked for with a save dialog when not set. */
  File file;

  @Override
  public boolean isComplete()
  {
    if (file == null)
    {
      file = new FileOpenDialog().getSave();
    }
    if (file == null)
    {
      return false;
    }
    try
    {
      out = new BufferedOutputStream(new FileOutputStream(file));
      return true;
    }
    catch (IOException e)
    {
      return false;
    }
  }

  @Override
  public abstract void write() throws IOException, InterruptedException;

  @Override
  public void close()
  {
    try
    {
      if (out != null)
      {
        out.close();
      }
    }
    catch (IOException e)
    {
    }
    out = null;
  }
}
