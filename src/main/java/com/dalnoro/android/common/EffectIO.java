package com.dalnoro.android.common;

import com.dalnoro.android.PFApp;
import com.dalnoro.android.R;
import com.dalnoro.android.common.exceptions.PFException;
import com.dalnoro.android.common.exceptions.PFNotFoundException;
import com.dalnoro.android.preview.EffectFullHandler;
import com.dalnoro.android.preview.obj.EffectFull;
import com.dalnoro.android.preview.obj.Example;
import com.dalnoro.android.preview.obj.Prompt;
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
import java.util.Iterator;
import java.util.Map;

import javax.xml.parsers.ParserConfigurationException;
import javax.xml.parsers.SAXParser;
import javax.xml.parsers.SAXParserFactory;

import org.xml.sax.SAXException;

/**
 * Class for input/output of EffectFull from/to XML streams
 */
public class EffectIO {
	
	/**
	 * Uses the same pattern as CategoryIO, so saved dates read back with either class. The
	 * instance is not thread-safe.
	 */
	private DateFormat _df = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");

	/**
	 * Writes EffectFull as XML to the given stream and closes it
	 * 
	 * @param e
	 * 		  The effect to write
	 * @param fos
	 *        The file output stream
	 * @throws PFException
	 */
	public void saveEffectFull(EffectFull e, FileOutputStream fos) throws PFException {
		// Closes fos on success and on failure, so the caller must not reuse it.
		Writer	os = null;
		try {
			os = new BufferedWriter(new OutputStreamWriter(fos));
			os.write("<?xml version=\"1.0\"?>");
			os.write("<effect>");
			os.write("<general>");
			writeTag(os, "id", "" + e.getId());
			writeTag(os, "title", e.getTitle());
			writeTag(os, "description", e.getDescription());
			writeTag(os, "key", e.getKey());
			writeTag(os, "date_created", _df.format(e.getDIn()));
			writeTag(os, "date_updated", _df.format(e.getDUpdate()));
			os.write("<labels>");
			for (String label : e.getLabels()) {
				writeTag(os, "item", label);
			}
			os.write("</labels>");
			os.write("</general>");
			os.write("<prompts>");
			for (Prompt prompt : e.getPromptList()) {
				os.write("<item>");
				writeTag(os, "key", prompt.getKey());
				writeTag(os, "title", prompt.getTitle());
				writeTag(os, "type", prompt.getType());
				os.write("<values>");
				for (String val : prompt.getValues()) {
					writeTag(os, "item", val);
				}
				os.write("</values>");
				writeTag(os, "required", prompt.isRequired() ? "yes" : "no");
				// Concatenating with "" turns numbers into text and turns a null into the text
				// "null".
				writeTag(os, "default_value", "" + prompt.getDefaultValue());
				writeTag(os, "maxlength", "" + prompt.getMaxLength());
				writeTag(os, "dest_width", "" + prompt.getDestWidth());
				writeTag(os, "dest_height",  "" + prompt.getDestHeight());
				os.write("</item>");
			}
			os.write("</prompts>");
			os.write("<examples>");
			for (Example example : e.getExampleList()) {
				// Each example is an item holding up to three nested items keyed fullsize, preview
				// and square. Sizes whose value is null are left out, so an example with none of
				// them becomes an empty item.
				os.write("<item>");
				if (example.getFullsize() != null) {
					os.write("<item>");
					writeTag(os, "key", "fullsize");
					// The value is converted to text with its toString.
					writeTag(os, "url", "" + example.getFullsize());
					os.write("</item>");
				}
				if (example.getPreview() != null) {
					os.write("<item>");
					writeTag(os, "key", "preview");
					writeTag(os, "url", "" + example.getPreview());
					os.write("</item>");
				}
				if (example.getSquare() != null) {
					os.write("<item>");
					writeTag(os, "key", "square");
					writeTag(os, "url", "" + example.getSquare());
					os.write("</item>");
				}
				os.write("</item>");
			}
			os.write("</examples>");
			os.write("<resources>");
			// Resources are written in the map's iteration order.
			Iterator<Map.Entry<String, String>> it = e.getImgMap().entrySet().iterator();
			while (it.hasNext()) {
				Map.Entry<String, String> pairs = it.next();
				os.write("<item>");
				writeTag(os, "key", pairs.getKey());
				writeTag(os, "url", pairs.getValue());
				os.write("</item>");
			}
			os.write("</resources>");
			os.write("</effect>");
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
				} catch (IOException ex) {}
			}
			if (fos != null) {
				try {
					fos.close();
				} catch (IOException ex) {}
			}
		}
	}

	/**
	 * Parses a XML stream to return an effect.
	 * 
	 * @param is
	 * 		  The InputStream from which to parse
	 * @return the parsed effect
	 * @throws PFNotFoundException
	 * @throws PFException
	 */
	public EffectFull loadEffectFull(InputStream is) throws PFException, PFNotFoundException {
		EffectFullHandler ehDefault = new EffectFullHandler();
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
			saxParser.parse(is, ehDefault);
		}
		catch (SAXException ex) {
			ex.printStackTrace();
			throw new PFException(PFApp.getApp().getContext().getString(R.string.error_xml_parsing));
		}
		catch (IOException ex) {
			// As in CategoryIO, a read error here fails the load and reports a connection
			// message.
			throw new PFException(PFApp.getApp().getContext().getString(R.string.cant_connect));
		}
		// The server reports a missing effect in the document itself. This is checked only after a
		// successful parse.
		if (ehDefault.getErrMsg() != null && "EFFECT_NOT_FOUND".equals(ehDefault.getErrMsg())) {
			throw new PFNotFoundException(PFApp.getApp().getContext().getString(R.string.error_effect_not_found));
		}
		return ehDefault.getEffectFull();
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
		os.write(Util.filter(value));
		os.write("</"+name+">");
	}
}
