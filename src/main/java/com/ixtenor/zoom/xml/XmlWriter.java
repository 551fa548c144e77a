package com.ixtenor.zoom.xml;

import com.ixtenor.zoom.composite.TreeNode;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.io.OutputStreamWriter;
import java.io.UnsupportedEncodingException;

import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;
import javax.xml.transform.Transformer;
import javax.xml.transform.TransformerException;
import javax.xml.transform.TransformerFactory;
import javax.xml.transform.dom.DOMSource;
import javax.xml.transform.stream.StreamResult;

import org.w3c.dom.Document;
import org.w3c.dom.Element;

public class XmlWriter {
    private Document document;
    private OutputStream output;

    public XmlWriter() throws ParserConfigurationException {
        this(System.out);
    }

    public XmlWriter(String filename) throws IOException, ParserConfigurationException {
        this(new FileOutputStream(new File(filename)));
    }

    public XmlWriter(OutputStream output) throws ParserConfigurationException {
        DocumentBuilderFactory dbf = DocumentBuilderFactory.newInstance();
        this.output = output;
        this.document = dbf.newDocumentBuilder().newDocument();
    }

    public Element createRoot(String name) {
        Element element = document.createElement(name);
        document.appendChild(element);
        return element;
    }

    public Element appendElement(Element parent, String name) {
        Element element = document.createElement(name);
        parent.appendChild(element);
        return element;
    }

    public void addBoolean(Element parent, String name, boolean value) {
        addString(parent, name, Boolean.toString(value));
    }

    public void addInt(Element parent, String name, int value) {
        addString(parent, name, Integer.toString(value));
    }

    public void addLong(Element parent, String name, long value) {
        addString(parent, name, Long.toString(value));
    }

    public void addDouble(Element parent, String name, double value) {
        addString(parent, name, Double.toString(value));
    }

    public void addString(Element parent, String name, String value) {
        if (value == null)
            value = "";
        Element element = appendElement(parent, name);
        element.appendChild(document.createTextNode(value));
    }

    public void save() throws TransformerException, UnsupportedEncodingException, IOException {
        boolean flag = XmlReader.checked;
        TransformerFactory transformerFactory = TransformerFactory.newInstance();
        transformerFactory.setAttribute(lookupStrings[0], 4);
        Transformer transformer = transformerFactory.newTransformer();
        transformer.setOutputProperty(lookupStrings[1], lookupStrings[2]);
        try {
            transformer.transform(new DOMSource(document), new StreamResult(
                    new OutputStreamWriter(output, lookupStrings[3])));
            output.flush();
        } finally {
            if (output != System.out)
                output.close();
        }
        if (flag)
            TreeNode.instanceCount++;
    }

    private static final String[] lookupStrings;
    static {
        // decode the obfuscated string table
        String[] encoded = { "^5N9`CvD)cU>X", "^5N9`C", "N>Y", "b\u000Flq6" };
        int[] key = { 55, 91, 42, 92, 14 };
        String[] strings = new String[encoded.length];
        for (int si = 0; si < encoded.length; si++) {
            char[] cs = encoded[si].toCharArray();
            int n = 0;
            if (cs.length > 0)
            do {
                cs[n] = (char) (cs[n] ^ key[n % 5]);
            } while (++n < cs.length);
            strings[si] = new String(cs).intern();
        }
        lookupStrings = strings;
    }

}
