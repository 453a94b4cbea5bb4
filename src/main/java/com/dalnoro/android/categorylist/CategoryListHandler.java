/*
 * SAX handler that turns a categories XML document into a list of OnlineCategory objects. A stack
 * of open element names lets each callback check the parent and grandparent of an element. Only
 * item elements directly under categories become categories, and only their direct title, key,
 * icon, medium_icon, count, new_count and date_updated children are read. Field text is gathered
 * between a field's tags, converted and stored on the current category, which joins the list when
 * its item closes.
 */
package com.dalnoro.android.categorylist;

import com.dalnoro.android.categorylist.obj.Category;
import com.dalnoro.android.categorylist.obj.OnlineCategory;
import com.dalnoro.android.list.obj.Group;

import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;
import org.xml.sax.helpers.DefaultHandler;

public class CategoryListHandler extends DefaultHandler {

	private DateFormat _df = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
	/**
	 * Names of open elements, pushed in startElement and popped at the very end of endElement, so
	 * during both callbacks the top entry is the current element.
	 */
	private List<String> _tagHistory = new ArrayList<String>();
	private StringBuffer _strBuf = new StringBuffer();
	private ArrayList<Category> _categoryList;
	private Category _category;

	public CategoryListHandler() {
	}

	public CategoryListHandler(Group currentGroup) {
		super();
	}

	@Override
	public void startDocument() throws SAXException {

	}

	@Override
	public void startElement(String uri, String localName, String tag,
			Attributes attr) throws SAXException {
		_tagHistory.add(localName);
		// Only the first categories element creates the list; later ones reuse it.
		if (localName.equals("categories")
				&& _categoryList == null) {
			_categoryList = new ArrayList<Category>();
		} else if ("categories".equals(getLastTag())
				&& localName.equals("item") && _categoryList != null
				&& _category == null) {
			_category = new OnlineCategory();
		} else if ("item".equals(getLastTag())
				&& "categories".equals(getPreLastTag())
				&& _category != null
				&& ("title".equals(localName)
						|| "key".equals(localName)
						|| "icon".equals(localName)
						|| "medium_icon".equals(localName)
						|| "count".equals(localName)
						|| "new_count".equals(localName) || "date_updated"
							.equals(localName))) {
			// A fresh buffer for each field drops whitespace and text gathered before the field.
			_strBuf = new StringBuffer();
		}
	}

	@Override
	public void characters(char[] buf, int start, int length) throws SAXException {
		if (_strBuf != null) {
			// SAX may deliver one text node in several chunks, so they are appended.
			_strBuf.append(buf, start, length);
		}
	}

	@Override
	public void endElement(String uri, String localName, String tag)
			throws SAXException {
		if ("categories".equals(getLastTag())
				&& localName.equals("item") && _category != null) {
			if (_category != null) {
				_categoryList.add(_category);
			}
			_category = null;
		} else if ("item".equals(getLastTag())
				&& "categories".equals(getPreLastTag())
				&& _category != null && _strBuf != null) {

			if ("title".equals(localName)) {
				_category.setTitle(_strBuf.toString());
			}

			else if ("key".equals(localName)) {
				_category.setKey(_strBuf.toString());
			}

			else if ("icon".equals(localName)) {
				_category.setIconPath(_strBuf.toString());
			}

			else if ("medium_icon".equals(localName)) {
				_category.setMediumIconPath(_strBuf.toString());
			}

			else if ("count".equals(localName)) {
				_category.setCount(parseInt(_strBuf));
			}

			else if ("new_count".equals(localName)) {
				_category.setNewCount(parseInt(_strBuf));
			}

			else if ("date_updated".equals(localName)) {
				_category.setDUpdate(parseDate(_strBuf));
			}
		}
		_tagHistory.remove(_tagHistory.size() - 1);
	}

	/**
	 * Returns null if no categories element was seen.
	 */
	public ArrayList<Category> getCategoryList() {
		return _categoryList;
	}

	/**
	 * Empty or non-numeric text, including text with surrounding spaces, yields 0.
	 */
	private int parseInt(StringBuffer strBuf) {
		int value = 0;
		try {
			value = Integer.parseInt(strBuf.toString());
		} catch (NumberFormatException e) {
		}
		return value;
	}

	/**
	 * Text that the year-month-day hour:minute:second pattern cannot parse, read in the default
	 * time zone, falls back to the current time.
	 */
	private Date parseDate(StringBuffer strBuf) {
		Date value;
		try {
			value = _df.parse(strBuf.toString());
		} catch (ParseException e) {
			value = new Date(System.currentTimeMillis());
		}
		return value;
	}

	@SuppressWarnings("unused")
	private boolean parseBoolean(StringBuffer strBuf) {
		return Boolean.parseBoolean(strBuf.toString());
	}

	/**
	 * Returns the parent of the current element: with history [categories, item, title] it gives
	 * item, while getPreLastTag gives categories. Both return null when the history is too
	 * shallow.
	 */
	private String getLastTag() {
		if (_tagHistory.size() >= 2) {
			return _tagHistory.get(_tagHistory.size() - 2);
		} else {
			return null;
		}
	}

	private String getPreLastTag() {
		if (_tagHistory.size() >= 3) {
			return _tagHistory.get(_tagHistory.size() - 3);
		} else {
			return null;
		}
	}
}
