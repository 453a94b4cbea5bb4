/*
 * Builds a Config from a SAX parse of the config file. _tagHistory is a stack of open element
 * names, pushed in startElement and popped at the end of endElement, so in both methods getLastTag
 * names the current element's parent and getPreLastTag names its grandparent. Text from characters
 * collects in _strBuf, which is reset when a recognized leaf starts and read when it ends.
 * Mediation placements take two steps: size is kept in bannerSize and decides which setter the
 * following id goes to.
 */
package com.dalnoro.android.util;

import com.dalnoro.android.obj.Config;

import java.util.ArrayList;
import java.util.List;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;
import org.xml.sax.helpers.DefaultHandler;

/**
 * SAX parser for config file
 */
public class ConfigHandler extends DefaultHandler {
	private Config _config;
	private StringBuffer _strBuf = new StringBuffer();
	private List<String> _tagHistory = new ArrayList<String>();
	private String bannerSize;
	
	@Override
	public void startDocument() throws SAXException {
		;
	}
	
	@Override
	public void startElement(String uri, String localName, String name,
			Attributes attr) throws SAXException {
		_tagHistory.add(localName);
		// Only the first config element creates the Config, and nothing else is stored until it
		// exists.
		if (localName.equals("config") && _config == null) {
			_config = new Config();
			// Only the validity attribute is read, and its value must parse as an integer: a
			// positive validity sets that value, anything else sets 480.
			for (int i = 0, len = attr.getLength(); i < len; i++) {
				String attrName = attr.getQName(i);
				if (!"validity".equals(attrName)) {
					continue;
				}
				int validityTime = Integer.parseInt(attr.getValue(i));
				if (validityTime > 0) {
					_config.setValidityTime(validityTime);
				} else {
					_config.setValidityTime(480);
				}	
			}
		} else if ("advert".equals(getLastTag()) && "config".equals(getPreLastTag())
				&& _config != null) {
			if ("enabled".equals(localName) || "provider".equals(localName) 
					|| "publisher".equals(localName) || "adspace".equals(localName) 
					|| "sdk_key".equals(localName) || "refresh".equals(localName)
					|| "adunit".equals(localName) || "appid".equals(localName)) {
				// Each listed leaf starts with an empty buffer, so only text read after this point
				// reaches its setter.
				_strBuf = new StringBuffer();
			} else if ("mediation".equals(localName)) {
				// A mediation element under advert turns mediation on just by being present,
				// whatever it contains.
				_config.setMediationEnabled(true);
			}
		} else if ("placement".equals(getLastTag()) && "mediation".equals(getPreLastTag())
				&& _config != null) {
			if ("size".equals(localName) || "id".equals(localName)) {
				_strBuf = new StringBuffer();
			}
		} else if ("analytics".equals(getLastTag()) && "config".equals(getPreLastTag())
				&& _config != null) {
			if ("enabled".equals(localName) || "id".equals(localName)) {
				_strBuf = new StringBuffer();
			}
		} else if ("tablet_ui".equals(getLastTag()) && "config".equals(getPreLastTag())
				&& _config != null) {
			if ("enabled".equals(localName)) {
				_strBuf = new StringBuffer();
			}
		}
	}
	
	@Override
	public void characters(char[] buf, int start, int length)
			throws SAXException {
		if (_strBuf != null) {
			_strBuf.append(buf, start, length);
		}
	}
	
	@Override
	public void endElement(String uri, String name, String qName)
			throws SAXException {
		if ("advert".equals(getLastTag()) && "config".equals(getPreLastTag())
				&& _config != null) {
			if (_strBuf != null) {
				if ("enabled".equals(name)) {
					_config.setAdvertEnabled(parseBoolean(_strBuf));
				} else if ("provider".equals(name)) {
					_config.setAdvertProvider(_strBuf.toString());
				} else if ("publisher".equals(name)) {
					_config.setPublisher(_strBuf.toString());
				} else if ("adunit".equals(name)) {
					_config.setAdUnit(_strBuf.toString());
				} else if ("sdk_key".equals(name)) {
					_config.setSdkKey(_strBuf.toString());
				} else if ("appid".equals(name)) {
					_config.setAppId(_strBuf.toString());
				} else if ("adspace".equals(name)) {
					_config.setAdspace(_strBuf.toString());
				} else if ("refresh".equals(name)) {
					// Integer.valueOf throws NumberFormatException for text that is not a bare
					// integer, including text with surrounding whitespace.
					_config.setRefresh(Integer.valueOf(_strBuf.toString()));
				}
			}
		} else if ("analytics".equals(getLastTag()) && "config".equals(getPreLastTag())
				&& _config != null) {
			if (_strBuf != null) {
				if ("id".equals(name)) {
					_config.setGoogleAnalyticsKey(_strBuf.toString());
				}
				if ("enabled".equals(name)) {
					_config.setGoogleAnalyticsEnabled(parseBoolean(_strBuf));
				}
			}
		} else if ("tablet_ui".equals(getLastTag()) && "config".equals(getPreLastTag())
				&& _config != null) {
			if (_strBuf != null && "enabled".equals(name)) {
				_config.setShowTabletUI(parseBoolean(_strBuf));
			}
		} else if ("placement".equals(getLastTag()) && "mediation".equals(getPreLastTag())
				&& _config != null) {
			if (_strBuf != null) {
				if ("size".equals(name)) {
					// A placement with no size of its own reuses the last size seen, and ids for
					// sizes not listed below are dropped.
					bannerSize = _strBuf.toString();
				} else if ("id".equals(name)) {
					if ("banner".equals(bannerSize)) {
						_config.setBannerMediationId(_strBuf.toString());
					} else if ("fullbanner".equals(bannerSize)) {
						_config.setFullBannerMediationId(_strBuf.toString());
					} else if ("leaderboard".equals(bannerSize)) {
						_config.setLeaderboardMediationId(_strBuf.toString());
					}
				}
			}
		}
		// The pop comes last so that the branches above see the same stack that startElement saw
		// for this element.
		_tagHistory.remove(_tagHistory.size() - 1);
	}
	
	private boolean parseBoolean(StringBuffer strBuf) {
		// Only "yes", in any letter case, counts as true: "YES" gives true, while "true" or " yes"
		// give false.
		return strBuf.toString().toLowerCase().equals("yes");
	}
	
	private String getLastTag() {
		// With the stack [config, advert, enabled], this returns advert and getPreLastTag returns
		// config; shorter stacks give null.
		return (_tagHistory.size() >= 2) ? _tagHistory.get(_tagHistory.size() - 2) : null;
	}
	
	private String getPreLastTag() {
		return (_tagHistory.size() >= 3) ? _tagHistory.get(_tagHistory.size() - 3) : null;
	}
	
	public Config getConfig() {
		return _config;
	}
}
