/*
 * Writes one tab-separated line per delta taken from the record source. Each line joins fields of
 * the source sequence record and the target segment, both resolved from the delta's owner.
 * Segments with a negative column are skipped unless verbose is set. Verbose mode writes at most
 * one line.
 */
package com.ixtenor.zoom.export.writer;

import com.ixtenor.zoom.codec.Delta;
import com.ixtenor.zoom.loader.Scan;
import com.ixtenor.zoom.reader.cursor.RecordSource;
import com.ixtenor.zoom.reader.sample.SequenceRecord;
import com.ixtenor.zoom.segment.Segment;

import java.io.IOException;

class RecordWriter extends AbstractExporter 
{
  private RecordSource source;

  public RecordWriter(RecordSource source)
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
      // The sequence record and the segment are both looked up by the same owner.
      SequenceRecord sr = scan.resolveSource(next.getOwner());
      Segment hit = scan.resolveTarget(next.getOwner());

      // skip records without a column unless verbose
      if (hit.getColumn() < 0 && verbose == 0)
      {
        continue;
      }
      // Uses the comment when present and otherwise the start position. Tabs become spaces so a
      // field cannot split the output line.
      String s = sr.getComment() == null ? "" + sr.getStart() : sr.getComment();
      s = s.replaceAll("\t", " ");

      StringBuffer buff = new StringBuffer(s);
      
      // The segment's line indexes the scan's names, so it must be below names.length.
      s = new String(names[hit.getLine()]);
      s = s.replaceAll("\t", " ");

      buff.append("\t" + s);
      buff.append("\t" + hit.getColumn());

      // Left segments get "+" and all others get "-".
      if (hit.isLeft())
      {
        buff.append(labels[4]);
        if (verbose != 0)
        {
          buff.append(labels[1]);
        }
      }
      else
      {
        buff.append(labels[1]);
      }
      buff.append("\t" + hit.getOffset());
      // Outside verbose mode exactly one shape label is written: "." for height 0, "I" for a
      // pinned segment, or else "D". Height 2 and width 5 on an unpinned segment give D2_5.
      appendShape:
      {
        if (hit.getHeight() == 0)
        {
          buff.append(labels[2]);
          if (verbose == 0)
          {
            break appendShape;
          }
        }
        if (hit.isPinned())
        {
          buff.append(labels[3] + hit.getHeight() + "_" + hit.getWidth());
          if (verbose == 0)
          {
            break appendShape;
          }
        }
        buff.append(labels[0] + hit.getHeight() + "_" + hit.getWidth());
      }

      // A null payload or extra still writes an empty field, so the column count stays fixed.
      if (sr.isColorSpace())
      {
        // hit payload and hit extra
        buff.append("\t" + (hit.getPayload() == null ? "" : new String(hit.getPayload())));
        buff.append("\t" + (hit.getExtra() == null ? "" : new String(hit.getExtra())));
      }
      // The weight column is added only for hidden segments.
      if (hit.isHidden())
      {
        // hit weight
        buff.append("\t" + hit.getWeight());
      }
      out.write((buff + newline).getBytes());

      // only one record in verbose mode
      if (verbose != 0)
      {
        break;
      }
    }
  }

  /**
   * write picks these by index (0 D, 1 minus, 2 dot, 3 I, 4 plus), so the order must stay.
   */
  private static final String[] labels = { "\tD".intern(),
                                           "\t-".intern(),
                                           "\t.".intern(),
                                           "\tI".intern(),
                                           "\t+".intern(),
                                           };

}
