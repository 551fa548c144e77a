package com.ixtenor.zoom.export.writer;

import com.ixtenor.zoom.codec.Delta;
import com.ixtenor.zoom.loader.Scan;
import com.ixtenor.zoom.reader.cursor.RecordSource;
import com.ixtenor.zoom.reader.sample.SequenceRecord;
import com.ixtenor.zoom.segment.Segment;

import java.io.IOException;

/**
 * Writes the hits as BED: reference, start, end, read name, score and strand, one line per hit.
 */
class TextWriter extends AbstractExporter
{
  private RecordSource source;

  public TextWriter(RecordSource source)
  {
    this.source = source;
  }

  @Override
  public void write() throws IOException, InterruptedException
  {
    Scan scan = source.getSource();
    String[] names = scan.getNames();

    Delta next;
    while ((next = source.next()) != null)
    {
      SequenceRecord sr = scan.resolveSource(next.getOwner());
      Segment hit = scan.resolveTarget(next.getOwner());
      if (hit.getColumn() < 0)
      {
        continue;
      }
      String name = sr.getComment() == null ? "" + sr.getStart() : sr.getComment().replaceAll("\\s", "_");
      String line = names[hit.getLine()].trim().split("\\s+")[0] + "\t" + hit.getColumn()
          + "\t" + (hit.getColumn() + next.getSourceLength()) + "\t" + name + "\t0\t"
          + (hit.isLeft() ? "+" : "-");
      out.write((line + newline).getBytes());
    }
  }
}
