package com.ixtenor.zoom.export.writer;

import com.ixtenor.zoom.reader.cursor.RecordSource;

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
    out.write(("##gff-version 3" + newline).getBytes());
    writeHits(source, (names, next, sr, hit) -> {
      // 1-based, end inclusive; attribute values may not hold the separators
      String name = sr.getComment() == null ? "" + sr.getStart() : sr.getComment().replaceAll("[\\s;=&,]", "_");
      return firstWord(names[hit.getLine()]) + "\t.\tread\t" + (hit.getColumn() + 1)
          + "\t" + (hit.getColumn() + next.getSourceLength()) + "\t" + hit.getOffset() + "\t"
          + (hit.isLeft() ? "+" : "-") + "\t.\tName=" + name;
    });
  }
}
