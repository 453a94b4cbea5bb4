/*
 * Builds one EffectFull from an effect XML document as a SAX handler, or records an error key.
 * startElement pushes each element name onto _tagHistory and endElement pops it last, so during
 * both callbacks getLastTag and getPreLastTag give the current element's parent and grandparent.
 * Every branch is chosen by that name, parent and grandparent. startElement opens a fresh text
 * buffer for each leaf it handles and creates the Prompt or Example being built. characters
 * appends text, and endElement converts and stores it, committing finished prompts and examples.
 * Read the results through getEffectFull and getErrMsg after parsing.
 */
package com.dalnoro.android.preview;

import com.dalnoro.android.preview.obj.EffectFull;
import com.dalnoro.android.preview.obj.Example;
import com.dalnoro.android.preview.obj.Prompt;

import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;
import org.xml.sax.helpers.DefaultHandler;

public class EffectFullHandler extends DefaultHandler {
	
	private DateFormat _df = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
	
	private EffectFull _effect;	
	/**
	 * Replaced at the start of each handled leaf element, so when endElement reads it, it holds
	 * just that element's text.
	 */
	private StringBuffer _strBuf = new StringBuffer();
	private List<String> _tagHistory = new ArrayList<String>(); 
	/**
	 * _imgId and _imgUrl collect one resources item's key and url until the item closes.
	 * _exampleLastKey remembers the last key seen inside an example so the following url can be
	 * routed.
	 */
	private String _imgId, _imgUrl, _exampleLastKey; 
	private String _errMsg = null; 
	private Prompt _prompt;
	private Example _example;

	@Override
	public void startDocument() throws SAXException {
	}

	@Override
	public void startElement(String uri, String localName, String name,
			Attributes attr) throws SAXException {
		
		_tagHistory.add(localName);
		// Only the first effect element creates the result; later effect elements reuse the same
		// object.
		if (localName.equals("effect") && _effect == null) {
			_effect = new EffectFull();
		} else if ("general".equals(getLastTag()) && localName.equals("id") && _effect != null) {
			_strBuf = new StringBuffer();
		} else if ("general".equals(getLastTag()) && localName.equals("key") && _effect != null) {
			_strBuf = new StringBuffer();
		} else if ("general".equals(getLastTag()) && localName.equals("title") && _effect != null) {
			_strBuf = new StringBuffer();
		} else if ("general".equals(getLastTag()) && localName.equals("description") && _effect != null) {
			_strBuf = new StringBuffer();
		} else if ("general".equals(getLastTag()) && localName.equals("date_updated") && _effect != null) {
			_strBuf = new StringBuffer();
		} else if ("general".equals(getLastTag()) && localName.equals("date_created") && _effect != null) {
			_strBuf = new StringBuffer();
		} else if ("effect".equals(getLastTag()) && localName.equals("resources") && _effect != null) {
			_effect.setImgMap(new HashMap<String, String>());
		} else if ("resources".equals(getPreLastTag()) && "item".equals(getLastTag()) && 
								("key".equals(localName) || "url".equals(localName)) && _effect != null) {
			_strBuf = new StringBuffer();
		} else if ("general".equals(getLastTag()) && localName.equals("labels") && _effect != null && _effect.getLabels() == null) {
			_effect.setLabels(new ArrayList<String>());
		} else if ("effect".equals(getLastTag()) && localName.equals("prompts") && _effect != null && _effect.getPromptList() == null) {
			_effect.setPromptList(new ArrayList<Prompt>());
		} else if ("effect".equals(getLastTag()) && localName.equals("examples") && _effect != null && _effect.getExampleList() == null) {
			_effect.setExampleList(new ArrayList<Example>());
		} else if ("labels".equals(getLastTag()) && "item".equals(localName) && _effect.getLabels() != null) {
			_strBuf = new StringBuffer();
		} else if ("prompts".equals(getLastTag()) && "effect".equals(getPreLastTag()) && localName.equals("item") && _effect != null && _effect.getPromptList() != null && _prompt == null) {
			_prompt = new Prompt();
		} else if ("values".equals(localName) && _prompt != null && "item".equals(getLastTag()) && "prompts".equals(getPreLastTag())) {
			_prompt.setValues(new ArrayList<String>());
		} else if ("values".equals(getLastTag()) && _prompt != null && "item".equals(getPreLastTag()) && localName.equals("item")) {
			_strBuf = new StringBuffer();
		} else if ("prompts".equals(getPreLastTag()) && _prompt != null && "item".equals(getLastTag())) {
			if ("key".equals(localName) || 
				"required".equals(localName)|| 
				"type".equals(localName)|| 
				"dest_width".equals(localName)|| 
				"dest_height".equals(localName)|| 
				"title".equals(localName)|| 
				"default_value".equals(localName)|| 
				"maxlength".equals(localName)) {
				_strBuf = new StringBuffer();
			}
		} else if ("key".equals(localName) && "error".equals(getLastTag())) {
			_strBuf = new StringBuffer();
		} else if ("examples".equals(getLastTag()) && "effect".equals(getPreLastTag()) && localName.equals("item") && _effect != null && _effect.getExampleList() != null && _example == null) {
			_example = new Example();
		} else if ("item".equals(getPreLastTag()) && _example != null && "item".equals(getLastTag()) && ("key".equals(localName) || "url".equals(localName))) {
			_strBuf = new StringBuffer();
		}
		if (localName.equals("examples") && "item".equals(getLastTag())) {
		}
	}

	@Override
	public void characters(char[] buf, int start, int length) throws SAXException {
		// Text can arrive in several chunks for one element, so it is appended. Whitespace between
		// tags also lands here, but the next handled leaf discards it when it resets the buffer.
		if (_strBuf != null)
			_strBuf.append(buf, start, length);
	}

	@Override
	public void endElement(String uri, String localName, String name) throws SAXException {
		// Uses the same parent tests as startElement and reads the buffer reset for this element.
		// For example, <general><id>42</id> sets id 42, while <id>x</id> sets 0 through parseInt.
		if ("general".equals(getLastTag()) && localName.equals("id") && _effect != null) {
			_effect.setId(parseInt(_strBuf));
		} else if ("general".equals(getLastTag()) && localName.equals("title") && _effect != null) {
			_effect.setTitle(_strBuf.toString());
		} else if ("general".equals(getLastTag()) && localName.equals("description") && _effect != null) {
			_effect.setDescription(_strBuf.toString());
		} else if ("general".equals(getLastTag()) && localName.equals("key") && _effect != null) {
			_effect.setKey(_strBuf.toString());
		} else if ("general".equals(getLastTag()) && localName.equals("date_created") && _effect != null) {
			_effect.setDIn(parseDate(_strBuf));
		} else if ("general".equals(getLastTag()) && localName.equals("date_updated") && _effect != null) {
			_effect.setDUpdate(parseDate(_strBuf));
		} else if ("resources".equals(getPreLastTag()) && "item".equals(getLastTag()) && "key".equals(localName) && _effect != null) {
			_imgId = _strBuf.toString();
		} else if ("resources".equals(getPreLastTag()) && "item".equals(getLastTag()) && "url".equals(localName) && _effect != null) {
			_imgUrl = _strBuf.toString();
		} else if ("resources".equals(getLastTag()) && "item".equals(localName) && _effect != null && _imgUrl != null && _imgId != null) {
			_effect.getImgMap().put(_imgId, _imgUrl);
		} else if ("prompts".equals(getLastTag()) && "effect".equals(getPreLastTag()) && _effect != null && _effect.getPromptList() != null && _prompt != null) {
				_effect.getPromptList().add(_prompt);
				_prompt = null;
		} else if ("prompts".equals(getPreLastTag()) && _prompt != null && "item".equals(getLastTag())) {
			if ("key".equals(localName)) {
				_prompt.setKey(_strBuf.toString());
			} else if ("required".equals(localName)) {
				// Only the exact text yes or true counts as true; "True" or " yes" give false.
				_prompt.setRequired(parseBoolean(_strBuf));
			} else if ("dest_width".equals(localName)) {
				_prompt.setDestWidth(parseInt(_strBuf));
			} else if ("dest_height".equals(localName)) {
				_prompt.setDestHeight(parseInt(_strBuf));
			} else if ("type".equals(localName)) {
				_prompt.setType(_strBuf.toString());
			} else if ("title".equals(localName)) {
				_prompt.setTitle(_strBuf.toString());
			} else if ("default_value".equals(localName)) {
				_prompt.setDefaultValue(_strBuf.toString());
			} else if ("maxlength".equals(localName)) {
				_prompt.setMaxLength(parseInt(_strBuf));
			}
		} else if ("item".equals(getPreLastTag()) && _example != null && "item".equals(getLastTag())) {
			if ("key".equals(localName)) {
				_exampleLastKey = _strBuf.toString();
			} else if ("url".equals(localName)) {
				if ("fullsize".equals(_exampleLastKey)) {
					_example.setFullsize(_strBuf.toString());
				} else if ("preview".equals(_exampleLastKey)) {
					_example.setPreview(_strBuf.toString());
				} else if ("square".equals(_exampleLastKey)) {
					_example.setSquare(_strBuf.toString());
				}
			}
		} else if ("item".equals(localName) && "examples".equals(getLastTag()) && "effect".equals(getPreLastTag()) && _effect != null && _effect.getExampleList() != null && _example != null) {
				_effect.getExampleList().add(_example);
				_example = null;
		} else if ("labels".equals(getLastTag()) && "item".equals(localName) && _effect.getLabels() != null) {
			_effect.getLabels().add(_strBuf.toString());
		} else if ("values".equals(getLastTag()) && "item".equals(localName) && _prompt.getValues() != null && "item".equals(getPreLastTag())) {
			_prompt.getValues().add(_strBuf.toString());
		} else if ("key".equals(localName) && "error".equals(getLastTag())) {
			// The text of error/key becomes the error message, whether or not an effect element
			// was seen.
			_errMsg = _strBuf.toString();
		}
		// Popping last keeps the current element at the top of the history while all the branches
		// above run.
		_tagHistory.remove(_tagHistory.size()-1);
	}
	
	public EffectFull getEffectFull() {
		return _effect;
	}
	
	public String getErrMsg() {
		return _errMsg;
	}
	
	/**
	 * Empty or non-numeric text, including a number with surrounding whitespace, yields 0 instead
	 * of failing the parse.
	 */
	private int parseInt(StringBuffer strBuf) {
		int res = 0;
		try {
			res = Integer.parseInt(strBuf.toString());
		} catch(NumberFormatException e) {  }		
		return res;
	}
	
	/**
	 * Unparseable text gives the current time rather than null, so a date field is never null once
	 * its element has been seen.
	 */
	private Date parseDate(StringBuffer strBuf) {
		Date res;
		try {
			res = _df.parse(strBuf.toString());
		} catch (ParseException e) {
			res = new Date(System.currentTimeMillis());
		}
		return res;
	}
	
	private boolean parseBoolean(StringBuffer strBuf) {
		return "yes".equals(strBuf.toString()) || "true".equals(strBuf.toString());
	}
	
	// Parent of the current element (the current one is last in the history).
	private String getLastTag() {
		return _tagHistory.size() >= 2 ? _tagHistory.get(_tagHistory.size() - 2) : null;
	}
	
	// Grandparent of the current element.
	private String getPreLastTag() {
		return _tagHistory.size() >= 3 ? _tagHistory.get(_tagHistory.size() - 3) : null;
	}
}
