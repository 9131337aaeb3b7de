package com.im.kernel.comment.manage.net;

import android.util.Xml;

import java.io.IOException;
import java.io.InputStream;
import java.io.StringReader;
import java.lang.reflect.Field;
import java.util.ArrayList;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;
import org.xmlpull.v1.XmlPullParserFactory;

public class XmlParserManager {
	/**
	 * Shared by every parser this class creates. If it cannot be built, class loading fails with
	 * IllegalStateException.
	 */
	private static XmlPullParserFactory sFactory;
	protected static final String ENCODING = "UTF-8";
	static {
		try {
			sFactory = XmlPullParserFactory.newInstance();
		} catch (XmlPullParserException e) {
			throw new IllegalStateException("Could not create a factory");
		}
	}

	/**
	 * Fills the public fields of a new bean from the tags of the xml.
	 * 
	 * @return the bean, or null if no field was set
	 */
	public static <T> T getBean(String xml, Class<T> cla) throws Exception {
		T obj = null;
		int fieldCount = 0;
		try {
			XmlPullParser parser = Xml.newPullParser();
			parser.setInput(new StringReader(xml));
			int eventType = parser.getEventType();
			while (eventType != XmlPullParser.END_DOCUMENT) {
				switch (eventType) {
				case XmlPullParser.START_DOCUMENT:
					// The bean exists from the start of the document, so any tag, the root
					// included, can fill a field.
					obj = (T) cla.newInstance();
					break;
				case XmlPullParser.START_TAG:
					// Tag names are lowercased. Only public fields with lowercase names that
					// accept a String are filled.
					String filedName = parser.getName().toLowerCase();
					if (obj != null) {
						try {
							Field field = obj.getClass().getField(filedName);
							if (field != null) {
								// Counts every matched tag, not distinct fields. With no match the
								// result is null even though a bean was created.
								fieldCount++;
								try {
									field.set(obj, parser.nextText());
								} catch (Exception e) {
									field.set(obj, parser.getText());
								}
							}
						} catch (Exception e) {
						}
					}
				}
				eventType = parser.next();
			}
		} catch (Exception e) {
			// Parse errors are passed on to the caller.
			throw e;
		}
		return fieldCount != 0 ? obj : null;
	}

	/**
	 * Fills a new bean, created at the tag named filter, from the following
	 * tags of the stream. The stream is closed afterwards.
	 * 
	 * @return the bean, or null if no field was set
	 */
	public static <T> T getBean(InputStream is, String filter, Class<T> cla)
			throws Exception {
		T obj = null;
		int fieldCount = 0;
		try {
			XmlPullParser parser = createXmlPullParser(is);
			int eventType = parser.getEventType();
			while (eventType != XmlPullParser.END_DOCUMENT) {
				switch (eventType) {
				case XmlPullParser.START_DOCUMENT:
					break;
				case XmlPullParser.START_TAG:
					String filedName = parser.getName().toLowerCase();
					// set field
					if (obj != null) {
						try {
							Field field = obj.getClass().getField(filedName);
							if (field != null) {
								fieldCount++;
								try {
									field.set(obj, parser.nextText());
								} catch (Exception e) {
									field.set(obj, parser.getText());
								}
							}
						} catch (Exception e) {
						}
					}
					// new obj
					if (filedName.equals(filter)) {
						obj = (T) cla.newInstance();
					}
				}

				eventType = parser.next();
			}
		} catch (Exception e) {
			throw e;
		} finally {
			try {
				if (is != null) {
					is.close();
				}
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
		return fieldCount != 0 ? obj : null;
	}

	/**
	 * Reads one bean per element named filter from the stream. The stream is
	 * closed afterwards.
	 * 
	 * @return the beans, or null if no field was set
	 */
	public static <T> ArrayList<T> getBeanList(InputStream is, String filter,
			Class<T> cla) throws Exception {
		ArrayList<T> al = null;
		T obj = null;
		int fieldCount = 0;
		try {
			XmlPullParser parser = Xml.newPullParser();
			parser.setInput(is, ENCODING);
			int eventType = parser.getEventType();
			while (eventType != XmlPullParser.END_DOCUMENT) {
				switch (eventType) {
				case XmlPullParser.START_DOCUMENT:
					// The list exists only once parsing reaches the document start. An earlier
					// failure leaves it null.
					al = new ArrayList<T>();
					break;
				case XmlPullParser.START_TAG:
					String filedName = parser.getName().toLowerCase();
					if (obj != null) {
						// set field
						try {
							Field field = obj.getClass().getField(filedName);
							if (field != null) {
								fieldCount++;
								try {
									field.set(obj, parser.nextText());
								} catch (Exception e) {
									field.set(obj, parser.getText());
								}
							}
						} catch (Exception e) {
						}
					}

					// new obj
					if (filedName.equals(filter)) {
						obj = (T) cla.newInstance();
					}
					break;
				case XmlPullParser.END_TAG:
					// A bean is added only when its filter element closes, and an unclosed last
					// element is dropped. This match ignores case, but the start match needs a
					// lowercase filter.
					if (filter.equalsIgnoreCase(parser.getName())) {
						if (obj != null) {
							al.add(obj);
							obj = null;
						}
					}
					break;
				}

				eventType = parser.next();
			}
		} catch (Exception e) {
			throw e;
		} finally {
			try {
				is.close();
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
		// Beans whose tags matched no field still make the whole result null.
		return fieldCount != 0 ? al : null;
	}
	/**
	 * xml to 数组
	 * 
	 * @return the beans, or null if no field was set
	 */
	public static <T> ArrayList<T> getBeanList(String xml, String filter,
			Class<T> cla) throws Exception {
		ArrayList<T> al = null;
		T obj = null;
		int fieldCount = 0;
		try {
			XmlPullParser parser = sFactory.newPullParser();
			parser.setInput(new StringReader(xml));
			int eventType = parser.getEventType();
			while (eventType != XmlPullParser.END_DOCUMENT) {
				switch (eventType) {
				case XmlPullParser.START_DOCUMENT:
					al = new ArrayList<T>();
					break;
				case XmlPullParser.START_TAG:
					String filedName = parser.getName().toLowerCase();

					if (obj != null) {
						// set field
						try {
							Field field = obj.getClass().getField(filedName);
							if (field != null) {
								fieldCount++;
								try {
									field.set(obj, parser.nextText());
								} catch (Exception e) {
									field.set(obj, parser.getText());
								}
							}
						} catch (Exception e) {
						}
					}

					// new obj
					if (filedName.equals(filter)) {
						obj = (T) cla.newInstance();
					}
					break;
				case XmlPullParser.END_TAG:
					if (filter.equalsIgnoreCase(parser.getName())) {
						if (obj != null) {
							al.add(obj);
							obj = null;
						}
					}
					break;
				}

				eventType = parser.next();
			}
		} catch (Exception e) {
			throw e;
		}
		return fieldCount != 0 ? al : null;
	}

	/**
	 * Generates an XML pull parser.
	 * 
	 * @return The parser instance.
	 */
	public static final XmlPullParser createXmlPullParser(InputStream is) {
		try {
			final XmlPullParser parser = sFactory.newPullParser();
			parser.setInput(is, ENCODING);
			return parser;
		} catch (final XmlPullParserException e) {
			// The original parser exception is not kept as the cause.
			throw new IllegalArgumentException();
		}
	}
}
