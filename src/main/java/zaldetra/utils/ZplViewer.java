/*
 * Renders ZPL label text through the Labelary HTTP API and returns the rendered bytes, PDF by
 * default. Before sending, zpl() adds the prefix and suffix, inserts a ^PQ command into labels
 * that lack one, and applies the replacement rules. get_bytes_request builds the URL from dpmm,
 * size and optional index, posts the text, maps error codes to exceptions, and stores the label
 * count in resultCount. The file and multi-request variants feed it text read with charset.
 */
package zaldetra.utils;

import httpcli.HttpRequest;
import httpcli.RequestBody;
import httpcli.ResponseBody;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.charset.Charset;
import java.util.ArrayList;
import java.util.List;

import juno.io.Files;
import juno.text.Texts;
import juno.util.Convert;
import juno.util.Util;

import zaldetra.model.ZplReplacement;

public class ZplViewer {

	public String			prefix;
	public String			suffix;
	public List<ZplReplacement>	replacementRules	= new ArrayList<>();

	public Charset			charset				= Charset.forName("UTF-8");
	public int				dpmm				= 8;
	public float			width				= 4;
	public float			height				= 6;
	/**
	 * At -1 no index segment is added to the URL; any value of zero or more is appended as an
	 * extra path segment.
	 */
	public int				index				= -1;
	public String			returnType			= "application/pdf";
	public int				rotation			= 0;
	/**
	 * Overwritten on every request from the X-Total-Count header, so after get_bytes_multirequest
	 * it holds the last batch's count only.
	 */
	public int				resultCount			= 0;

	public byte[] get_bytes_request(String zpl) throws Exception {
		validOrThrow(width, height);
		String zpl_request = zpl(zpl);

		// Float concatenation prints decimals, e.g. dpmm 8, width 4, height 6 gives
		// ".../8dpmm/labels/4.0x6.0/".
		String url = "http://api.labelary.com/v1/printers/" + dpmm + "dpmm/labels/" + width + "x" + height + "/";
		url += (index > -1 ? index + "/" : "");

		RequestBody requestBody = RequestBody.create("application/x-www-form-urlencoded", zpl_request);
		HttpRequest request = new HttpRequest("POST", url, requestBody);
		request.addHeader("Accept", returnType);
		request.addHeader("X-Rotation", Convert.toString(rotation));
		request.setDebug(false);

		try (ResponseBody response = request.execute();) {
			throwResponse(response.code);
			this.resultCount = Convert.toInt(response.headers.value("X-Total-Count"));
			// A response reporting zero labels throws instead of returning its bytes.
			if (this.resultCount == 0) {
				throw new RuntimeException("The document does not contain sheets");
			}
			return response.bytes();
		}
	}

	public byte[] get_bytes_request(File zpl) throws Exception {
		return get_bytes_request(Files.readString(zpl, charset));
	}

	private static void validOrThrow(float width, float height) {
		// Only the upper bound is checked here; a width below the server's minimum comes back as
		// HTTP 400, mapped in throwResponse.
		if (width > 15 || height > 15) { // 15x15
			throw new RuntimeException("Maximum label size of 15 x 15 inches");
		}
	}

	private static void throwResponse(int code) {
		// HTTP 400 (Bad Request) - Invalid label width; width must be between 0.001 inches and 15.0 inches
		// HTTP 413 (Request Entity Too Large) - Maximum label count (50) exceeded

		switch (code) {
			case 400:
				throw new RuntimeException("Response code: " + code + ", Invalid label width; width must be between 0.001 inches and 15.0 inches");
			case 413:
				throw new RuntimeException("Response code: " + code + ", Maximum label count (50) exceeded");
			case 429:
				throw new RuntimeException("Response code: " + code + ", Too Many Request");

			// Codes not listed, including 200, return without an exception, and the caller goes on
			// to read the body.
			default:
				break;
		}
	}

	public void requestToFile(String zpl, File out) throws Exception {
		byte[] bytes = get_bytes_request(zpl);
		try (FileOutputStream fileout = new FileOutputStream(out);) {
			fileout.write(bytes);
		}
	}

	public void requestToFile(File zplfile, File out) throws Exception {
		byte[] bytes = get_bytes_request(zplfile);
		try (FileOutputStream fileout = new FileOutputStream(out);) {
			fileout.write(bytes);
		}
	}

	public List<byte[]> get_bytes_multirequest(File zplfile, int etiquetasPorArchivo) throws Exception {
		String zpl = Files.readString(zplfile, charset);
		List<String> labels = Texts.splitNonRegex(zpl, "^XZ", true);
		List<String> zplRequests = new ArrayList<String>();
		// Groups labels into batches, e.g. 7 labels with 3 per file gives ranges 0-3, 3-6 and 6-7,
		// so three requests. etiquetasPorArchivo must be at least 1, since i advances by it.
		for (int i = 0, size = labels.size(); i < size; i += etiquetasPorArchivo) {
			int fin = Math.min(size, i + etiquetasPorArchivo);
			zplRequests.add(Util.concat(labels.subList(i, fin)));
		}

		List<byte[]> result = new ArrayList<byte[]>(zplRequests.size());
		for (String zplRequest : zplRequests) {
			result.add(get_bytes_request(zplRequest));
			// Spaces successive requests by 250 ms; each batch is sent one after another.
			Util.delay(250L);
		}

		return result;

	}

	/********************************************************************************************************************************
	 ** Etiqueta ZPL
	 ********************************************************************************************************************************/

	public String zpl(String zpl) {
		// Null or empty input is returned as is, without prefix or suffix.
		if (Util.isEmpty(zpl)) {
			return zpl;
		}

		final StringBuilder result = new StringBuilder(zpl.length());
		if (Util.isNotEmpty(prefix)) {
			result.append(prefix);
		}

		// Pages are added before replacement, so replacement rules also see the inserted ^PQ
		// lines.
		zpl = addPagesIfNotExist(zpl);// pages
		zpl = ZplReplacement.replacement(this.replacementRules, zpl);// replacement
		result.append(zpl);

		if (Util.isNotEmpty(suffix)) {
			result.append(suffix);
		}

		return result.toString();
	}

	public String addPagesIfNotExist(String zpl) {
		final String delim = "^XZ";
		final String pq = "^PQ";
		final String replacement = "^PQ1,0,1,Y\n^XZ\n";

		final StringBuilder result = new StringBuilder(zpl.length());

		// split after each "^XZ", keeping it at the end of its label
		for (String etiqueta : zpl.split("(?<=\\^XZ)")) {
			// A label without ^PQ, e.g. "^XA^FDx^FS^XZ", becomes "^XA^FDx^FS^PQ1,0,1,Y\n^XZ\n";
			// text after the last ^XZ has no delimiter and is kept unchanged.
			if (!etiqueta.contains(pq)) {
				etiqueta = etiqueta.replace(delim, replacement);
			}

			result.append(etiqueta);
		}

		return result.toString();
	}

}
