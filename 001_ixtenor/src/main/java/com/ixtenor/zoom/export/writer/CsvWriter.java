package com.ixtenor.zoom.export.writer;

import com.ixtenor.zoom.codec.Delta;
import com.ixtenor.zoom.loader.Scan;
import com.ixtenor.zoom.reader.cursor.RecordSource;
import com.ixtenor.zoom.reader.sample.SequenceRecord;
import com.ixtenor.zoom.segment.Segment;

import java.io.IOException;

/**
 * Writes the hits as GFF version 3, one read feature per hit.
 */
class CsvWriter extends AbstractExporter
{
  private RecordSource source;

  public CsvWriter(RecordSource source)
  {
    this.source = source;
  }

  @Override
  public void write() throws IOException, InterruptedException
  {
    Scan scan = source.getSource();
    String[] names = scan.getNames();

    out.write(("##gff-version 3" + newline).getBytes());
    Delta next;
    while ((next = source.next()) != null)
    {
      SequenceRecord sr = scan.resolveSource(next.getOwner());
      Segment hit = scan.resolveTarget(next.getOwner());
      if (hit.getColumn() < 0)
      {
        continue;
      }
      // 1-based, end inclusive; attribute values may not hold the separators
      String name = sr.getComment() == null ? "" + sr.getStart() : sr.getComment().replaceAll("[\\s;=&,]", "_");
      String line = names[hit.getLine()].trim().split("\\s+")[0] + "\t.\tread\t" + (hit.getColumn() + 1)
          + "\t" + (hit.getColumn() + next.getSourceLength()) + "\t" + hit.getOffset() + "\t"
          + (hit.isLeft() ? "+" : "-") + "\t.\tName=" + name;
      out.write((line + newline).getBytes());
    }
  }
}
