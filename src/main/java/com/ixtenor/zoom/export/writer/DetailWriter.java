/*
 * Exports hits as SAM text. The header has one @SQ line per reference, with the first word of its
 * name and the end of its range as length. Then writeHits adds one line per hit, built from the
 * read's ops, bases and qualities. The out stream must already be opened by isComplete.
 */
package com.ixtenor.zoom.export.writer;

import com.ixtenor.zoom.codec.Delta;
import com.ixtenor.zoom.loader.Scan;
import com.ixtenor.zoom.model.Span;
import com.ixtenor.zoom.reader.cursor.RecordSource;
import com.ixtenor.zoom.reader.sample.Complement;
import com.ixtenor.zoom.reader.sample.SequenceRecord;
import com.ixtenor.zoom.segment.Segment;

import java.io.IOException;

/**
 * Writes the hits as SAM: the references as header lines, then one line per hit.
 */
class DetailWriter extends AbstractExporter
{
  private RecordSource source;

  public DetailWriter(RecordSource source)
  {
    this.source = source;
  }

  @Override
  public void write() throws IOException, InterruptedException
  {
    Scan scan = source.getSource();
    String[] names = scan.getNames();
    Span[] spans = scan.getRanges();

    out.write(("@HD\tVN:1.4\tSO:coordinate" + newline).getBytes());
    for (int i = 0; i < names.length; i++)
    {
      out.write(("@SQ\tSN:" + firstWord(names[i]) + "\tLN:" + spans[i].getEnd() + newline).getBytes());
    }

    writeHits(source, DetailWriter::line);
  }

  private static String line(String[] names, Delta next, SequenceRecord sr, Segment hit)
  {
    // CIGAR from the ops, in reference order; 0x00 aligned, 0x10 read only, 0x20 reference only
    StringBuilder cigar = new StringBuilder();
    int readLength = 0;
    int length = 0;
    char last = 0;
    for (com.ixtenor.zoom.codec.Segment op : next.getOps())
    {
      // The op type decides the code: 0x10 becomes I, 0x20 becomes D, and any other type becomes
      // M.
      char code = op.getType() == 0x10 ? 'I' : op.getType() == 0x20 ? 'D' : 'M';
      // Ops of zero or negative length are skipped before last is updated, so they do not split a
      // run.
      if (op.length <= 0)
      {
        continue;
      }
      // Neighbouring ops with the same code merge, so M3, M2, I1 gives 5M1I.
      if (code != last && length > 0)
      {
        cigar.append(length).append(last);
        length = 0;
      }
      last = code;
      length += op.length;
      readLength += code == 'D' ? 0 : op.length;
    }
    if (length > 0)
    {
      cigar.append(length).append(last);
    }

    // a colour-space read is written with its decoded bases
    byte[] bases = sr.isColorSpace() ? hit.getPayload() : sr.getBases();
    byte[] quals = sr.getMask();
    if (hit.isRight() && bases != null)
    {
      bases = Complement.reverseComplement(bases);
    }
    // SEQ is "*" when there are no bases or their count differs from readLength, and then QUAL
    // stays "*" too.
    String seq = bases == null || bases.length != readLength ? "*" : new String(bases);
    String qual = "*";
    if (!seq.equals("*") && quals != null && quals.length == readLength)
    {
      char[] chars = new char[readLength];
      for (int i = 0; i < readLength; i++)
      {
        // On the reverse strand the qualities are read back to front to match the
        // reverse-complemented bases.
        int q = quals[hit.isRight() ? readLength - 1 - i : i];
        // Each quality is clamped to 0..93 and then shifted by 33, so q = 40 becomes 'I' and q =
        // -5 becomes '!'.
        chars[i] = (char) (33 + Math.max(0, Math.min(93, q)));
      }
      qual = new String(chars);
    }

    String name = sr.getComment() == null ? "" + sr.getStart() : firstWord(sr.getComment());
    // Flag 16 marks the reverse strand. POS is column + 1 because SAM is 1-based. MAPQ is fixed at
    // 255 and the mate fields are *, 0 and 0.
    return name + "\t" + (hit.isRight() ? 16 : 0) + "\t" + firstWord(names[hit.getLine()])
        + "\t" + (hit.getColumn() + 1) + "\t255\t" + (cigar.length() > 0 ? cigar : "*")
        + "\t*\t0\t0\t" + seq + "\t" + qual;
  }
}
