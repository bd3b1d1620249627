/*
 * Static DOM helpers for local XML files. They parse a file, build a new document, add direct
 * child elements and find them by name and attribute, and write a whole document back as UTF-8. An
 * element carries its owning Document, so appendElement and saveToXml work from any element in the
 * tree. getRootElementFromFile, createRootElement and saveToXml log failures instead of throwing,
 * and the first two then return null.
 */
package com.fenbevel.util;

import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.List;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.transform.OutputKeys;
import javax.xml.transform.Transformer;
import javax.xml.transform.TransformerFactory;
import javax.xml.transform.dom.DOMSource;
import javax.xml.transform.stream.StreamResult;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

import android.util.Log;

/**
 * 本地xml文件（Load.xml、topics.xml）的DOM读写
 */
public class XmlUtils {

	static String TAG = "XmlUtils";

	/**
	 * 读取xml文件
	 */
	public static Document getDocument(File file) throws Exception {
		DocumentBuilder builder = DocumentBuilderFactory.newInstance().newDocumentBuilder();
		return builder.parse(file);
	}

	/**
	 * 读取xml文件的根节点，失败时返回null
	 */
	public static Element getRootElementFromFile(File file) {
		try {
			// Any parse or I/O error, including a missing file, is logged and gives null.
			return getDocument(file).getDocumentElement();
		} catch (Exception e) {
			Log.e(TAG, "read " + file, e);
			return null;
		}
	}

	/**
	 * 新建文档并返回名为name的根节点
	 */
	public static Element createRootElement(String name) {
		try {
			Document doc = DocumentBuilderFactory.newInstance().newDocumentBuilder()
					.newDocument();
			Element root = doc.createElement(name);
			doc.appendChild(root);
			return root;
		} catch (Exception e) {
			Log.e(TAG, "create " + name, e);
			return null;
		}
	}

	/**
	 * 在parent下添加名为name的子节点并返回
	 */
	public static Element appendElement(Element parent, String name) {
		// The child is created by the parent's own document, which appendChild requires.
		Element child = parent.getOwnerDocument().createElement(name);
		parent.appendChild(child);
		return child;
	}

	/**
	 * parent下所有名为name的子节点，没有时返回空列表
	 */
	public static List<Element> getElements(Element parent, String name) {
		List<Element> list = new ArrayList<Element>();
		if (parent == null)
			return list;
		// Only direct children are searched, and text and comment nodes are skipped.
		NodeList nodes = parent.getChildNodes();
		for (int i = 0; i < nodes.getLength(); i++) {
			Node node = nodes.item(i);
			if (node.getNodeType() == Node.ELEMENT_NODE && node.getNodeName().equals(name))
				list.add((Element) node);
		}
		return list;
	}

	/**
	 * parent下所有名为name、属性attr等于value的子节点，没有时返回空列表
	 */
	public static List<Element> getElements(Element parent, String name, String attr,
			String value) {
		List<Element> list = new ArrayList<Element>();
		for (Element e : getElements(parent, name)) {
			// getAttribute gives "" for a missing attribute, so a null value matches elements that
			// lack attr as well as those where it is empty.
			if (e.getAttribute(attr).equals(value == null ? "" : value))
				list.add(e);
		}
		return list;
	}

	/**
	 * parent下第一个名为name、属性attr等于value的子节点，没有时返回null
	 */
	public static Element getElement(Element parent, String name, String attr, String value) {
		List<Element> list = getElements(parent, name, attr, value);
		// Matches keep child order, so this is the earliest matching child.
		return list.size() > 0 ? list.get(0) : null;
	}

	/**
	 * 把element所在的整个文档保存到file（文件夹不存在时先创建）
	 */
	public static void saveToXml(Element element, File file) {
		try {
			File dir = file.getParentFile();
			// A bare file name has no parent, so no folder is created for it.
			if (dir != null && !dir.exists())
				dir.mkdirs();
			Transformer transformer = TransformerFactory.newInstance().newTransformer();
			transformer.setOutputProperty(OutputKeys.ENCODING, "UTF-8");
			OutputStream os = new FileOutputStream(file);
			try {
				// The whole owning document is written, not only the given element, and it
				// replaces the file's contents.
				transformer.transform(new DOMSource(element.getOwnerDocument()),
						new StreamResult(os));
			} finally {
				os.close();
			}
		} catch (Exception e) {
			// Failures are only logged, so callers cannot tell whether the save succeeded.
			Log.e(TAG, "save " + file, e);
		}
	}
}
