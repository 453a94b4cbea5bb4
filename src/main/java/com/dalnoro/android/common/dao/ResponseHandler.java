/*
 * Builds a Response from SAX events for XML whose top element is either response, holding output
 * and item entries, or error. Each start tag is pushed onto _tagHistory and popped at the end of
 * endElement, so the parent and grandparent of the current element decide which object is created
 * or filled. Text collects in _strBuf, which is reset when a key, url, title or error text element
 * starts. That text is copied into the item or response when the element ends, and each finished
 * item is appended to the response's list. Call getResponse after parsing; it is null if neither
 * top element was seen.
 */
package com.dalnoro.android.common.dao;

import com.dalnoro.android.obj.Response;
import com.dalnoro.android.obj.ResponseItem;

import java.util.ArrayList;
import java.util.List;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;
import org.xml.sax.helpers.DefaultHandler;

public class ResponseHandler extends DefaultHandler {
	private Response _response;
	private ResponseItem _responseItem;
	private StringBuffer _strBuf = new StringBuffer();
	
	/**
	 * Stack of open element names; its last entry is the element now being started or ended.
	 */
	private List<String> _tagHistory = new ArrayList<String>();
	
	@Override
	public void startDocument() throws SAXException {}
	
	@Override
	public void startElement(String uri, String localName, String name,
			Attributes attr) throws SAXException {
		_tagHistory.add(localName);
		
		// Only the first response or error element creates the Response; response marks it ok and
		// error marks it not ok.
		if(localName.equals("response") && _response == null) {			
			_response = new Response();
			_response.setOk(true);
		} else if("response".equals(getLastTag()) && localName.equals("output") && _response != null && _response.getItemList() == null) {
			_response.setItemList(new ArrayList<ResponseItem>());
		} else if("output".equals(getLastTag()) && localName.equals("item") && _responseItem == null) {
			_responseItem = new ResponseItem();	
		} else if("output".equals(getPreLastTag()) && "item".equals(getLastTag()) && 
				(localName.equals("key") || localName.equals("url") || localName.equals("title")) && _responseItem != null) {
			_strBuf = new StringBuffer();
		} else if(localName.equals("error") && _response == null) {
			_response = new Response();
			_response.setOk(false);
		} else if("error".equals(getLastTag()) && (localName.equals("key") || localName.equals("string")) && _response != null) {
			_strBuf = new StringBuffer();
		}		
	}
	
	@Override
	public void characters(char[] buf, int start, int length)
			throws SAXException {
		if(_strBuf != null) {
			_strBuf.append(buf, start, length);
		}
	}
	
	@Override
	public void endElement(String uri, String localName, String name)
			throws SAXException {
		// Matches the end of an element under output under response, i.e. an item; the finished
		// item is added and cleared so the next item start builds a new one.
		if("output".equals(getLastTag()) && "response".equals(getPreLastTag()) &&
				 _response != null && _response.getItemList() != null && _responseItem != null) {
			_response.getItemList().add(_responseItem);
			_responseItem = null;
		} else if("output".equals(getPreLastTag()) && "item".equals(getLastTag()) && _responseItem!= null) {
			if("key".equals(localName)) {
				_responseItem.setKey(_strBuf.toString());
			} else if("url".equals(localName)) {
				_responseItem.setUrl(_strBuf.toString());
			} else if("title".equals(localName)) {
				_responseItem.setName(_strBuf.toString());
			}
		} else if("error".equals(getLastTag()) && _response != null) {
			if("key".equals(localName)) {
				_response.setErrCode(_strBuf.toString());
			} else if("string".equals(localName)) {
				_response.setErrMsg(_strBuf.toString());
			}			
		}	
		
		// The pop comes after the checks so the ending element is still on the stack while its
		// parent and grandparent are looked up.
		_tagHistory.remove(_tagHistory.size() - 1);
	}
	
	public Response getResponse() {
		return _response;
	}

	@SuppressWarnings("unused")
	private int parseInt(StringBuffer strBuf) {
		// Returns 0 when the text is not a valid integer.
		int res = 0;
		try {
			res = Integer.parseInt(strBuf.toString());
		} catch(NumberFormatException e) {}
		
		return res;
	}
	
	@SuppressWarnings("unused")
	private boolean parseBoolean(StringBuffer strBuf) {
		// Only the exact, case-sensitive text yes or true counts as true.
		return "yes".equals(strBuf.toString()) || "true".equals(strBuf.toString());
	}

	private String getLastTag() {
		// Parent of the current element: with stack [response, output, item] the current element
		// is item and this returns output; null at the top level.
		return _tagHistory.size() >= 2 ? _tagHistory.get(_tagHistory.size() - 2) : null;
	}

	
	private String getPreLastTag() {
		// Grandparent of the current element, or null while fewer than three elements are open.
		return _tagHistory.size() >= 3 ? _tagHistory.get(_tagHistory.size() - 3) : null;
	}

}
