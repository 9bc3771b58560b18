/*
 * load parses the whole string with the platform DOM parser and converts the document element
 * through toNode, which recurses into child elements. The status is touched only on failure, so a
 * successful load keeps whatever state the caller's status already had.
 */
package app.framework.config.parser;

import app.core.framework.service.impl.ResultStatus;

import org.w3c.dom.Element;
import org.w3c.dom.NamedNodeMap;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

import org.xml.sax.InputSource;

import java.io.StringReader;

import javax.xml.parsers.DocumentBuilderFactory;

/**
 * Loads XML text into a ConfigDocument of ConfigElements. Text of an element is trimmed, and an
 * element with no text has a null value. Malformed XML fails the status and gives a document
 * without a root.
 */
public class ConfigLoader {

    public ConfigDocument load(String xml, ResultStatus status) {
        ConfigDocument document = new ConfigDocument();
        try {
            // The default factory is not namespace aware, so a tag such as "ns:root" keeps its
            // prefix in the name.
            Element root = DocumentBuilderFactory.newInstance().newDocumentBuilder()
                    .parse(new InputSource(new StringReader(xml))).getDocumentElement();
            document.root = toNode(root);
        } catch (Exception e) {
            status.setFailed();
            status.setException(e);
        }
        return document;
    }

    public ConfigElement toNode(Element element) {
        ConfigElement node = new ConfigElement(element.getTagName());
        NamedNodeMap attributes = element.getAttributes();
        for (int i = 0; i < attributes.getLength(); i++) {
            node.attributes.put(attributes.item(i).getNodeName(), attributes.item(i).getNodeValue());
        }
        StringBuilder text = new StringBuilder();
        NodeList children = element.getChildNodes();
        for (int i = 0; i < children.getLength(); i++) {
            Node child = children.item(i);
            // Comments and processing instructions are skipped. Text and CDATA pieces are joined
            // before trimming, so "<a> x <![CDATA[y]]> </a>" gives "x y".
            if (child.getNodeType() == Node.ELEMENT_NODE) {
                // Child text stays out of the parent's text; "<a>hi<b/>there</a>" gives "hithere".
                node.addChild(toNode((Element) child));
            } else if (child.getNodeType() == Node.TEXT_NODE || child.getNodeType() == Node.CDATA_SECTION_NODE) {
                text.append(child.getNodeValue());
            }
        }
        String value = text.toString().trim();
        // Whitespace-only text, as in "<a>  </a>", leaves the value null.
        if (value.length() > 0) node.setValue(value);
        return node;
    }
}
