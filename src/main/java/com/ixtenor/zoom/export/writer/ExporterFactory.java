/*
 * Picks an exporter implementation for a format label, and every exporter it returns wraps the
 * same record source. The match is exact and case-sensitive through equals. An unknown label
 * yields null, and a null label throws.
 */
package com.ixtenor.zoom.export.writer;

import com.ixtenor.zoom.reader.cursor.RecordSource;

public class ExporterFactory 
{
  public static Exporter createExporter(RecordSource source, String label)
  {
    if (label.equals(labels[4]))
    {
      return new RecordWriter(source);
    }
    if (label.equals(labels[3]))
    {
      return new DetailWriter(source);
    }
    if (label.equals(labels[1]))
    {
      return new TextWriter(source);
    }
    if (label.equals(labels[2]))
    {
      return new CsvWriter(source);
    }
    if (label.equals(labels[0]))
    {
      return new MatrixWriter(source);
    }
    return null;
  }

  /**
   * createExporter refers to these by index (0 WIG, 1 BED, 2 GFF, 3 SAM, 4 ZOOM), so reordering
   * them changes which writer each label gets.
   */
  private static final String[] labels = { "WIG".intern(),
                                           "BED".intern(),
                                           "GFF".intern(),
                                           "SAM".intern(),
                                           "ZOOM".intern()                                           
                                         };

}
