/*
 * A SAX handler that turns an XML effect list into Effect objects, and also reads an error key if
 * the response has one. Each start tag is pushed on _tagHistory and popped at its end tag, so the
 * handler knows where it is from the parent and grandparent tags. startElement creates the list, a
 * new Effect or a fresh text buffer; characters collects the text; endElement stores the buffered
 * text in the matching Effect field. After parsing, getEffectList and getErrMsg give the results,
 * and the list stays null if no effects element appeared.
 */
package com.dalnoro.android.list;

import com.dalnoro.android.list.obj.Effect;

import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;
import org.xml.sax.helpers.DefaultHandler;

public class EffectListHandler extends DefaultHandler {
	/**
	 * SimpleDateFormat is not thread-safe, so this instance should serve one parse at a time.
	 */
	private DateFormat _df = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
	private List<Effect> _effectList;
	private Effect _effect;
	private Date _dUpdate;

	private int _totalEffects;

	/**
	 * Collects the character data of the current text element. startElement swaps in an empty
	 * buffer at each element whose text is kept; text of other elements is still appended to the
	 * old buffer until the next swap clears it.
	 */
	private StringBuffer _strBuf = new StringBuffer();

	private List<String> _tagHistory = new ArrayList<String>();

	private String _errMsg = null;

	public void startDocument() throws SAXException {
	}

	public void startElement(String uri, String localName, String name, Attributes attr) throws SAXException {

		// The current tag is pushed first, so inside startElement getLastTag gives its parent and
		// getPreLastTag its grandparent.
		_tagHistory.add(localName);

		// Only the first effects element creates the list; a missing or non-numeric total
		// attribute makes parseInt fall back to 0.
		if (localName.equals("effects") && _effectList == null) {
			// create list
			_effectList = new ArrayList<Effect>();
			_totalEffects = parseInt(attr.getValue("total"));
		} else if ("effects".equals(getLastTag()) && "item".equals(localName) && _effectList != null) {
			_effect = new Effect();
		} else if ("item".equals(getLastTag()) && "effects".equals(getPreLastTag()) && _effect != null) {
			if ("id".equals(localName) || "title".equals(localName) || "key".equals(localName) || "enabled".equals(localName)) {
				_strBuf = new StringBuffer();
			} else if ("icon".equals(localName) || "medium_icon".equals(localName)) {
				_strBuf = new StringBuffer();
			} else if ("date_created".equals(localName) || "date_updated".equals(localName)) {
				_strBuf = new StringBuffer();
			} else if ("hits".equals(localName)) {
				_strBuf = new StringBuffer();
			} else if ("labels".equals(localName) && _effect.getLabels() == null) {
				_effect.setLabels(new ArrayList<String>());
			}
		} else if ("labels".equals(getLastTag()) && "item".equals(localName) && _effect.getLabels() != null) {
			_strBuf = new StringBuffer();
		} else if ("key".equals(localName) && "error".equals(getLastTag())) {
			_strBuf = new StringBuffer();
		}
	}

	public void characters(char[] ch, int start, int length) throws SAXException {
		if (_strBuf != null) {
			_strBuf.append(ch, start, length);
		}
	}

	public void endElement(String uri, String localName, String name) throws SAXException {

		// Closing an effects item adds the finished Effect and clears the reference, so later
		// field tags can no longer write into it.
		if ("effects".equals(getLastTag()) && "item".equals(localName) && _effectList != null && _effect != null) {
			_effectList.add(_effect);
			_effect = null;
		} else if ("item".equals(getLastTag()) && "effects".equals(getPreLastTag()) && _effect != null) {
			// id and hits fall back to 0 when they are not numbers, enabled is true only for the
			// text "true" in any case, and an unparsable date becomes the current time.
			if (_strBuf != null) {
				if ("id".equals(localName)) {
					_effect.setId(parseInt(_strBuf));
				} else if ("key".equals(localName)) {
					_effect.setKey(_strBuf.toString());
				} else if ("title".equals(localName)) {
					_effect.setTitle(_strBuf.toString());
				} else if ("enabled".equals(localName)) {
					_effect.setEnabled(parseBoolean(_strBuf));
				} else if ("icon".equals(localName)) {
					_effect.setIconPath(_strBuf.toString());
				} else if ("medium_icon".equals(localName)) {
					_effect.setMediumIconPath(_strBuf.toString());
				} else if ("hits".equals(localName)) {
					_effect.setHits(parseInt(_strBuf));
				} else if ("date_created".equals(localName)) {
					_effect.setDIn(parseDate(_strBuf));
				} else if ("date_updated".equals(localName)) {
					_effect.setDUpdate(parseDate(_strBuf));
				}
			}
		} else if ("labels".equals(getLastTag()) && "item".equals(localName) && _effect.getLabels() != null) {
			_effect.getLabels().add(_strBuf.toString());
		} else if ("key".equals(localName) && "error".equals(getLastTag())) {
			_errMsg = _strBuf.toString();
		}

		// Pops the tag pushed in startElement. The closing tag was still on the stack above, so
		// there too getLastTag gave its parent.
		_tagHistory.remove(_tagHistory.size() - 1);
	}

	public List<Effect> getEffectList() {
		return _effectList;
	}

	public String getErrMsg() {
		return _errMsg;
	}

	private int parseInt(StringBuffer strBuf) {
		return parseInt(strBuf.toString());
	}

	private int parseInt(String str) {
		int value = 0;
		try {
			value = Integer.parseInt(str);
		} catch (NumberFormatException nfe) {
			// not a number: fall back to 0
		}
		return value;
	}

	private Date parseDate(StringBuffer strBuf) {
		Date parsedDate;
		try {
			parsedDate = _df.parse(strBuf.toString());
		} catch (ParseException e) {
			parsedDate = new Date(System.currentTimeMillis());
		}

		return parsedDate;
	}

	private boolean parseBoolean(StringBuffer strBuf) {
		return Boolean.parseBoolean(strBuf.toString());
	}

	/**
	 * Returns the parent of the newest tag rather than the newest tag itself, or null near the
	 * root. For example, with history effects, item, title it returns item, and getPreLastTag
	 * returns effects.
	 */
	private String getLastTag() {
		return _tagHistory.size() >= 2 ? _tagHistory.get(_tagHistory.size() - 2) : null;
	}

	private String getPreLastTag() {
		return _tagHistory.size() >= 3 ? _tagHistory.get(_tagHistory.size() - 3) : null;
	}

}
