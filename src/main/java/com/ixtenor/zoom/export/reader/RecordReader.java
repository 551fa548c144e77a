/*
 * Parses one segment record per call to read from a primary text stream, with an optional
 * secondary stream that adds four more fields. The caller must call open before read. read takes
 * one primary line and scans it from the right for the separator character. It peels off the
 * offset and weight field first, then the header field, then the bounds field, and keeps the rest
 * as the prefix. The separator comes from settings and is loaded lazily on first use.
 */
package com.ixtenor.zoom.export.reader;

import com.ixtenor.zoom.composite.TreeNode;
import com.ixtenor.zoom.model.ZoomUtils;
import com.ixtenor.zoom.reader.io.CommentSkippingReader;
import com.ixtenor.zoom.segment.Segment;
import com.ixtenor.zoom.settings.SettingsManager;

import java.io.IOException;
import java.io.InputStream;
import java.io.UncheckedIOException;

/**
 * Reader that parses segment records.
 * The input consists of 1 or 2 streams.
 *
 */
public class RecordReader extends BaseReader
{
  /**
   * Set by open, and read uses it directly, so open must run first.
   */
  private CommentSkippingReader primary;
  /**
   * Stays null when open gets no secondary stream, and then read leaves rank, level, payload and
   * extra unset.
   */
  private CommentSkippingReader secondary;
  private String separator;
  /**
   * Holds the text to the left of the bounds field of the last parsed line, and each successful
   * read replaces it.
   */
  private String prefix;

  /**
   * @param primaryStream Primary record stream.
   * @param secondaryStream Secondary record stream or null.  If this stream
   * exists, the records (lines) in this stream are assumed to line up with
   * the records (lines) in the primary stream.
   */
  public void open(InputStream primaryStream, InputStream secondaryStream)
  {
    // Both streams are wrapped in CommentSkippingReader, and read draws lines only through
    // readDataLine.
    primary = new CommentSkippingReader(primaryStream);
    if (secondaryStream != null)
    {
      secondary = new CommentSkippingReader(secondaryStream);
    }
    // When verbose is nonzero, opening also increments the static TreeNode.instanceCount.
    if (verbose != 0)
    {
      TreeNode.instanceCount++;
    }
  }

  /**
   * Read a segment (hit) from the underlying streams
   */
  public Segment read()
  {
    // A null from the primary stream ends input and read returns null. An IOException from either
    // stream is rethrown unchecked.
    try
    {
      String line = primary.readDataLine();
      if (line == null)
      {
        return null;
      }
      // Only the first character of the configured separator drives the scan. This call also fills
      // the separator field, which the secondary split uses later.
      char ch = getSeparator().charAt(0);
      String[] parts = null;

      // Flag bits are 1 for a '+' header, 2 for a positive width and 4 for a weight, so a line
      // with all three gives 7.
      int flags = 0;
      int idx1 = line.length();

      // read segment offset and weight
      int idx0 = idx1 - 1;
      // idx1 marks the end of the current field while idx0 walks left to the separator before it.
      // A line needs at least three separators, otherwise idx0 reaches -1 and charAt throws.
      while (true)
      {
        if (line.charAt(idx0) == ch)
        {
          if (verbose == 0)
          {
            String s = line.substring(idx0 + 1, idx1);
            idx1 = idx0;

            parts = s.split("");
            // The first piece is the offset, and the weight is read only when a second piece
            // exists.
            int offset = Integer.parseInt(parts[0]);
            double weight = 0;
            if (parts.length > 1)
            {
              flags |= 4;
              weight = Double.parseDouble(parts[1]);
            }
            // read segment header
            idx0 = idx1 - 1;
            // Walks left to the previous separator, leaving the header field in s and moving idx1
            // to its start.
            do
            {
              if (line.charAt(idx0) == ch)
              {
                s = line.substring(idx0 + 1, idx1);
                idx1 = idx0;
                if (verbose != 0)
                {
                  continue;
                }
                if (verbose == 0)
                {
                  break;
                }
              }
              idx0--;
            }
            while (verbose == 0);
            // Only a header that starts with '+' sets bit 1.
            if (s.charAt(0) == '+')
            {
              flags |= 1;
            }
            // read segment bounds
            idx0 = idx1 - 1;
            do
            {
              if (line.charAt(idx0) == ch)
              {
                s = line.substring(idx0 + 1, idx1);
                idx1 = idx0;
                if (verbose != 0)
                {
                  continue;
                }
                if (verbose == 0)
                {
                  break;
                }
              }
              idx0--;
            }
            while (verbose == 0);
            String[] pts = s.split("");
            // The line index is read only when the bounds field has more than one piece, and it
            // defaults to 0 otherwise.
            int line_index = (pts.length > 1 ? Integer.parseInt(pts[0]) : 0);
            String[] terms = (pts.length > 1 ? pts[1].split("") : pts[0].split(""));
            int pos = Integer.parseInt(terms[0]);
            // Width and height are parsed only when there are at least three terms, and otherwise
            // both are 0.
            int width = (terms.length > 2 ? Integer.parseInt(terms[1]) : 0);
            int height = (terms.length > 2 ? Integer.parseInt(terms[2]) : 0);
            // A positive width sets bit 2 and stays as it is. A zero or negative width is negated,
            // so -3 becomes 3 without the bit.
            if (width > 0)
            {
              flags |= 2;
              if (verbose != 0)
              {
                width = -width;
              }
            }
            else
            {
              width = -width;
            }
            // idx1 now points at the separator before the bounds field, so the prefix stops just
            // before it.
            prefix = line.substring(0,idx1);
            Segment result = new Segment();
            result.setLine(line_index);
            result.setColumn(pos);
            result.setFlags(flags);
            result.setWidth(width);
            result.setHeight(height);
            result.setOffset(offset);
            result.setWeight(weight);

            if (secondary != null)
            {
              // Each primary record uses three secondary lines. The first is split on the
              // separator as a regex, and its last two fields give rank and level. The next two
              // lines become payload and extra as raw bytes.
              terms = secondary.readDataLine().split(separator);
              result.setRank(Integer.parseInt(terms[terms.length - 2]));
              result.setLevel(Integer.parseInt(terms[terms.length - 1]));
              result.setPayload(secondary.readDataLine().getBytes());
              result.setExtra(secondary.readDataLine().getBytes());
            }
            return result;
          }
        }
        else
        {
          idx0--;
        }
      }
    }
    catch (IOException ex)
    {
      throw new UncheckedIOException(ex);
    }
  }

  /**
   * Reads the setting once, unescapes it and caches it in the separator field.
   */
  private String getSeparator()
  {
    if (separator == null)
    {
      separator = ZoomUtils.unescape(SettingsManager.getString(separatorKey));
    }
    return separator;
  }

  /**
   * Stays null until a read has parsed a line.
   */
  public String getPrefix()
  {
    return prefix;
  }

  private static final String separatorKey = "export.separator".intern();

}
