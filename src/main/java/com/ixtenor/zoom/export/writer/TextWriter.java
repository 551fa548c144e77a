package com.ixtenor.zoom.export.writer;

import com.ixtenor.zoom.reader.cursor.RecordSource;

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
    writeHits(source, (names, next, sr, hit) -> {
      String name = sr.getComment() == null ? "" + sr.getStart() : sr.getComment().replaceAll("\\s", "_");
      return firstWord(names[hit.getLine()]) + "\t" + hit.getColumn()
          + "\t" + (hit.getColumn() + next.getSourceLength()) + "\t" + name + "\t0\t"
          + (hit.isLeft() ? "+" : "-");
    });
  }
}
