package com.dalnoro.android.common;

import android.os.Parcel;
import android.os.Parcelable;

import com.dalnoro.android.PFApp;
import com.dalnoro.android.R;
import com.dalnoro.android.common.exceptions.PFException;
import com.dalnoro.android.common.exceptions.PFNotFoundException;
import com.dalnoro.android.list.EffectListHandler;
import com.dalnoro.android.list.obj.Effect;
import com.dalnoro.android.util.Util;

import java.io.BufferedWriter;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStreamWriter;
import java.io.Writer;
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.List;

import javax.xml.parsers.ParserConfigurationException;
import javax.xml.parsers.SAXParser;
import javax.xml.parsers.SAXParserFactory;

import org.xml.sax.SAXException;

/**
 * Class for input/output of EffectList from/to XML streams
 */
public class CategoryIO implements Parcelable {
	private static final String DATE_FORMAT = "yyyy-MM-dd HH:mm:ss";
	/**
	 * SimpleDateFormat is not thread-safe. Each instance has its own, which all its calls share.
	 */
	private DateFormat _df; 

	public interface OnChangeCountObserver {
		void onChangeCount(List<Effect> effectList);
	}

	public CategoryIO() {
		// Format for dates
		_df = new SimpleDateFormat(DATE_FORMAT);
	}

	/**
	 * Second constructor for restoring the DateFormat object from a Parcel
	 */
	public CategoryIO(Parcel in) {
		// Reads back the one value writeToParcel wrote, in the same order.
		_df = (DateFormat) in.readSerializable();
	}

	/**
	 * Writes EffectList as XML to the given stream and closes it
	 * 
	 * @param effectList
	 * 		  The list to write
	 * @param totalCount
	 * 		  The value written to the "total" attribute
	 * @param fos
	 * 		  The file output stream
	 * @throws PFException
	 */
	public void saveEffectList(List<Effect> effectList, int totalCount, FileOutputStream fos) throws PFException {
		// Closes fos on success and on failure, so the caller must not reuse it.
		Writer	os = null;
		try {
			os = new BufferedWriter(new OutputStreamWriter(fos));
			os.write("<?xml version=\"1.0\"?>");
			// The total comes from the caller and need not equal effectList.size().
			os.write("<effects total=\"" + totalCount +"\">");
			for (Effect e : effectList) {
				os.write("<item>");
				writeTag(os, "id", "" + e.getId());
				writeTag(os, "key", e.getKey());
				writeTag(os, "title", e.getTitle());
				writeTag(os, "enabled", (e.isEnabled() ? "yes" : "no"));
				writeTag(os, "icon", e.getIconPath());
				writeTag(os, "medium_icon", e.getMediumIconPath());
				// Dates are written with _df, so a reader must parse the same pattern.
				writeTag(os, "date_created", _df.format(e.getDIn()));
				writeTag(os, "hits", "" + e.getHits());
				os.write("<labels>");
				for (String label : e.getLabels()) {
					writeTag(os, "item", label);
				}
				os.write("</labels>");
				os.write("</item>");
			}
			os.write("</effects>");
			// Closing here flushes the buffer, so a failed write (a full disk) fails the save.
			os.close();
		}
		catch (FileNotFoundException ex) {
			// Caught before its superclass IOException. Both give the same message.
			throw new PFException(PFApp.getApp().getContext().getString(R.string.error_saving_favorites), ex);
		}
		catch (IOException ex) {
			throw new PFException(PFApp.getApp().getContext().getString(R.string.error_saving_favorites), ex);
		}
		finally {
			// After a failure, closing the writer closes fos; an error raised then is dropped, as
			// the save has already failed. Closing it again after success does nothing.
			if (os != null) {
				try {
					os.close();
				} catch (IOException ioex) {}
			}
			// Also covers the case where the writer was never created. Closing an already closed
			// FileOutputStream has no effect.
			if (fos != null) {
				try {
					fos.close();
				} catch (IOException ioex) {}
			}
		}
	}

	/**
	 * Parses a XML stream to return an effect list.
	 * 
	 * @param is
	 * 		  The InputStream from which to parse
	 * @return the parsed effect list
	 * @throws PFNotFoundException
	 * @throws PFException
	 */
	public List<Effect> loadEffectList(InputStream is) throws PFException, PFNotFoundException {
		EffectListHandler elHandler = new EffectListHandler();
		SAXParserFactory factory = SAXParserFactory.newInstance();
		// The handlers match local names, which a parser fills only when namespace-aware.
		factory.setNamespaceAware(true);
		// Do not resolve external entities where the parser supports it
		try {
			// Either call throws if the parser does not know the feature. The error is ignored and
			// the parser keeps its defaults.
			factory.setFeature("http://xml.org/sax/features/external-general-entities", false);
			factory.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
		}
		catch (ParserConfigurationException | SAXException ex) {
		}
		SAXParser saxParser = null;
		try {
			saxParser = factory.newSAXParser();
		}
		catch (ParserConfigurationException ex) {
		}
		catch (SAXException ex) {
		}

		try {
			saxParser.parse(is, elHandler);
		}
		catch (SAXException ex) {
			ex.printStackTrace();
			throw new PFException(PFApp.getApp().getContext().getString(R.string.error_xml_parsing));
		}
		catch (IOException ex) {
			// A read that breaks off fails the load rather than giving a partial list.
			ex.printStackTrace();
			throw new PFException(PFApp.getApp().getContext().getString(R.string.cant_connect));
		}
		// The server reports a missing category in the document itself. This is checked after a
		// successful parse and kept apart from parse errors.
		if (elHandler.getErrMsg() != null && "CATEGORY_NOT_FOUND".equals(elHandler.getErrMsg())) {
			throw new PFNotFoundException(PFApp.getApp().getContext().getString(R.string.error_category_not_found));
		}	

		return elHandler.getEffectList();
	}

	/**
	 * Writes formatted tag to the given writer
	 * 
	 * @param os     The writer to use
	 * @param name   The tag name
	 * @param value  The tag value
	 * @throws IOException
	 */
	private void writeTag(Writer os, String name, String value) throws IOException {
		os.write("<"+name+">");
		// Only values go through Util.filter. Tag names are written as given.
		os.write(Util.filter(value));
		os.write("</"+name+">");
	}

	@Override
	public int describeContents() {
		// No file descriptors are written, so there are no special contents.
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		dest.writeSerializable(_df);
	}
	
	/**
	 * Parcelable requires this static field to rebuild instances.
	 */
	public static final Parcelable.Creator<CategoryIO> CREATOR = new Parcelable.Creator<CategoryIO>() {
		public CategoryIO createFromParcel(Parcel in) {
			return new CategoryIO(in);
		}
		public CategoryIO[] newArray(int size) {
			return new CategoryIO[size];
		}
	};
}
