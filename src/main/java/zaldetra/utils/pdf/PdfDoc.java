package zaldetra.utils.pdf;

import java.awt.Desktop;
import java.awt.image.BufferedImage;
import java.io.Closeable;
import java.io.File;
import java.io.IOException;
import java.util.List;

import juno.text.Formats;

import org.apache.pdfbox.pdmodel.PDDocument;
import org.apache.pdfbox.pdmodel.PDPage;
import org.apache.pdfbox.rendering.ImageType;
import org.apache.pdfbox.rendering.PDFRenderer;

import zaldetra.components.PDPageView;
import zaldetra.config.Conf;
import zaldetra.model.PdfTemplate;
import zaldetra.utils.Archivo;
import zaldetra.utils.Log;

/**
 * Works on a temporary copy of the template PDF. Cut pages are appended after the original pages,
 * and the originals are then removed.
 */
public class PdfDoc implements Closeable {

	public final PDDocument		pdfDoc;
	public final PDFRenderer	render;

	private final File			tmp;

	private float				mporc		= 0.9f;

	public final PdfTemplate	model;
	public boolean				validVersionPrueba	= true;

	public PdfDoc(PdfTemplate model) throws Exception {
		Log.d("PdfDoc.init(%s)", model.pdfFileCache);

		// The copy is deleted on close, or on JVM exit if close fails first.
		this.tmp = Archivo.file(Conf.PATH_CACHE, System.currentTimeMillis() + ".pdf");
		this.tmp.deleteOnExit();
		Archivo.copy(model.pdfFileCache, tmp);

		this.pdfDoc = PDDocument.load(tmp);
		try {
			PdfUtil.desencriptar(pdfDoc);
			PdfUtil.clearProperties(pdfDoc);
		} catch (Exception ex) {
			// The constructor fails, so no close() would release the loaded document.
			pdfDoc.close();
			throw ex;
		}

		this.render = new PDFRenderer(pdfDoc);

		this.model = model;
	}

	/**
	 * Corta las paginas de un documento pdf
	 * 
	 * @param pagesView {@link List} {@link PDPageView} vistas de las páginas del documento
	 * @throws Exception
	 */
	public boolean cutPages(List<PDPageView> pagesView) throws Exception {
		// The percentage becomes a fraction, so 90 becomes 0.9.
		this.mporc = (float) (model.noImpBlancoPorc * 0.01);
		Log.d("PdfDoc.cutPages() mporc=%s", mporc);

		// paguinaInicio is 1-based. A paguinaFin below 1 means up to the last view, and the end is
		// always clamped to pagesView.size().
		int inicio = model.paguinaInicio - 1;// [1...n] to [0...n-1]
		int fin = model.paguinaFin;
		if (fin < 1) {
			fin = pagesView.size();// fin ultima
		}

		// This count is taken before any cut page is appended, so removing 0..pages-1 drops only
		// the original pages.
		int pages = this.pdfDoc.getNumberOfPages();

		fin = Math.min(fin, pagesView.size());// limit
		for (int i = inicio; i < fin; i++) {
			PDPageView pageView = pagesView.get(i);
			PDPage page = this.pdfDoc.getPage(pageView.index);

			pageView.paintPage(this.pdfDoc, page);
			// corta
			this.addPages(pageView.cutPages(page, this.model.cuts));
		}

		// quita paginas originales
		PdfUtil.removePages(this.pdfDoc, 0, pages - 1);

		return true;
	}

	private boolean isEmptyPage(int indexPage, float porcentaje) throws Exception {
		// The same fraction serves as the render scale and as the threshold. At 0.9 on a 100x200
		// render, a page is blank when at least 18000 of its 20000 pixels match.
		BufferedImage bufferedImage = this.render.renderImage(indexPage, porcentaje, ImageType.RGB);
		final int height = bufferedImage.getHeight();
		final int width = bufferedImage.getWidth();

		final double areaFactor = (width * height * porcentaje);
		long pixelsfondo = 0;
		int p, x, y;
		for (x = 0; x < width; x++) {
			for (y = 0; y < height; y++) {
				p = bufferedImage.getRGB(x, y);
				// The match must be exact. getRGB returns ARGB with alpha 0xFF, so noImpBlancoRgb
				// must include that alpha byte.
				if (p == this.model.noImpBlancoRgb) {
					pixelsfondo++;
				}
			}
		}

		return (pixelsfondo >= areaFactor);
	}

	public boolean isEmptyPage(int indexPage) throws Exception {
		return this.isEmptyPage(indexPage, this.mporc);
	}

	public boolean removePageIsEmpty(int indexPage) throws Exception {
		if (isEmptyPage(indexPage)) {
			pdfDoc.removePage(indexPage);
			return true;
		}

		return false;
	}

	/**
	 * Agrega las paginas coradas al nuevo documento
	 * 
	 * @param page {@link PDPage}
	 */
	public void addPage(PDPage page) {
		// Each of the copias copies is appended and checked for blankness on its own.
		for (int i = 1; i <= this.model.copias; i++) {
			// verifica si la pagina está vacia
			final int indexPage = pdfDoc.getNumberOfPages();
			pdfDoc.addPage(page);

			if (this.model.noImpBlanco) {
				try {
					if (this.removePageIsEmpty(indexPage)) {
						// A removed blank copy skips the trial marking.
						continue;
					}
				} catch (Exception ex) {
					Log.e(ex);
				}
			}

			try {
				if (this.validVersionPrueba) {
					PdfUtil.versionPrueba(this.pdfDoc, page);
				}
			} catch (Exception e) {
				// If the trial marking fails, only this copy is removed.
				this.pdfDoc.removePage(indexPage);
				Log.e(e);
			}
		}
	}

	/**
	 * Agrega las paginas coradas al nuevo documento
	 * 
	 * @param pages {@link PDPage} <strong>Array</strong>
	 */
	public void addPages(PDPage[] pages) {
		for (PDPage p : pages) {
			this.addPage(p);
		}
	}

	/**
	 * Agrega las paginas coradas al nuevo documento
	 * 
	 * @param pages {@link Iterable} {@link PDPage}
	 */
	public void addPages(Iterable<PDPage> pages) {
		for (PDPage p : pages) {
			this.addPage(p);
		}
	}

	public int getNumberOfPages() {
		return this.pdfDoc.getNumberOfPages();
	}

	/**
	 * Guarda el docuemnto en disco
	 * 
	 * @param file {@link File} a guardar
	 * @param abrirAlCerrar. abrir el docuemnto
	 * @throws IOException
	 */
	public void save(File file, boolean abrirAlCerrar) throws IOException {
		Log.d("PdfDoc.save(file=%s, abrirAlCerrar=%s)", file, abrirAlCerrar);

		this.pdfDoc.save(file);

		// abrir archivo
		if (abrirAlCerrar) {
			Desktop.getDesktop().open(file);
		}
	}

	/**
	 * Guarda el docuemnto en disco
	 * 
	 * @param file {@link File} a guardar
	 * @throws IOException
	 */
	public void save(File file) throws IOException {
		this.save(file, this.model.abrirAlCerrar);
	}

	/**
	 * Guarda el docuemnto en disco
	 * 
	 * @param abrirAlCerrar,abrir el docuemnto
	 * @throws IOException
	 */
	public void save(boolean abrirAlCerrar) throws IOException {
		this.save(this.newFile(), abrirAlCerrar);
	}

	/**
	 * Guarda el docuemnto en disco
	 * 
	 * @throws IOException
	 */
	public void save() throws IOException {
		this.save(this.newFile());
	}

	private File newFile() {
		// The output file is rutaSalida/cuts/yyyy_MM/yyyy_MM_dd_HHmmss.pdf.
		final File path = Archivo.dir(this.model.rutaSalida, "cuts", Formats.date("yyyy_MM"));
		final File file = Archivo.file(path, Formats.date("yyyy_MM_dd_HHmmss") + ".pdf");
		if (this.model.eliminaAlSalir) {
			file.deleteOnExit();
		}

		return file;
	}

	@Override
	public void close() {
		Log.d("PdfDoc.close()");
		try {
			this.pdfDoc.close();
			this.tmp.delete();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

}
