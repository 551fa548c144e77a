/*
 * Writes the aggregated per-position values of a scan. The labels header line comes first. Then,
 * for each named sequence, one tab-separated line is written for every position whose window
 * average reaches minScore.
 */
package com.ixtenor.zoom.export.writer;

import com.ixtenor.zoom.loader.Scan;
import com.ixtenor.zoom.model.Span;
import com.ixtenor.zoom.reader.cursor.RecordSource;
import com.ixtenor.zoom.runtime.SystemConfig;
import com.ixtenor.zoom.window.AggregatorFactory;
import com.ixtenor.zoom.window.WindowAggregator;

import java.io.IOException;

class MatrixWriter extends AbstractExporter 
{
  private RecordSource source;

  public MatrixWriter(RecordSource source)
  {
    this.source = source;
  }

  @Override
  public boolean isComplete()
  {
    // Calls SystemConfig.shutdown on every check and returns false.
    SystemConfig.shutdown();
    return false;
  }

  @Override
  public void write() throws IOException, InterruptedException 
  {
    Scan scan = source.getSource();
    String[] names = scan.getNames();
    Span[] spans = scan.getRanges();
    String m = labels;
    
    out.write((m + newline).getBytes());
    
    WindowAggregator aggregator = AggregatorFactory.create(scan);

    // names and spans are indexed in parallel, so the ranges must be at least as many as the
    // names.
    for (int i = 0; i < names.length; i++)
    {
      int bound = spans[i].getEnd();

      // Covers positions 0 through end minus 1 of each span.
      for (int j = 0; j < bound; j++)
      {
        int chance = aggregator.averageAt(i, j);

        // With minScore 1, an average of 0 at position 5 is skipped, while an average of 3 writes
        // name, 5, 5, 3.
        if (chance >= minScore)
        {
          String m1 = new String(names[i] + "\t" + j + "\t" + j + "\t" + chance);
          out.write((m1 + newline).getBytes());
        }
      }
    }
  }

  /**
   * Lowest average that still gets written.
   */
  private int minScore = 1;

  private static final String labels = "".intern();

}
