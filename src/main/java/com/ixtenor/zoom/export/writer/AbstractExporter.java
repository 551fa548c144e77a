package com.ixtenor.zoom.export.writer;

import com.ixtenor.zoom.codec.Delta;
import com.ixtenor.zoom.gui.common.FileOpenDialog;
import com.ixtenor.zoom.loader.Scan;
import com.ixtenor.zoom.reader.cursor.RecordSource;
import com.ixtenor.zoom.reader.sample.SequenceRecord;
import com.ixtenor.zoom.segment.Segment;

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

  /** The line of one hit in a format. */
  interface HitLine
  {
    String of(String[] names, Delta next, SequenceRecord sr, Segment hit);
  }

  /** Writes one line per hit that lies on a reference. */
  protected void writeHits(RecordSource source, HitLine line) throws IOException, InterruptedException
  {
    Scan scan = source.getSource();
    String[] names = scan.getNames();
    Delta next;
    while ((next = source.next()) != null)
    {
      Segment hit = scan.resolveTarget(next.getOwner());
      if (hit.getColumn() >= 0)
      {
        out.write((line.of(names, next, scan.resolveSource(next.getOwner()), hit) + newline).getBytes());
      }
    }
  }

  protected static String firstWord(String text)
  {
    return text.trim().split("\\s+")[0];
  }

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
