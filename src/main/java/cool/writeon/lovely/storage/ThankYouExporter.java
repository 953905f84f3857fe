/*
 * Puts the bundled "Thank You" card into the Cards directory at card scale. On the first export,
 * it copies the asset folder, loads the card's compressed SVG writing and parses it. It then
 * scales every Brush in the main layer by Constants.SCALE_FACTOR and writes the result back as
 * writing.svgz. A lazily created singleton gives access to the exporter.
 */
package cool.writeon.lovely.storage;

import android.graphics.PointF;

import org.apache.commons.io.FileUtils;

import com.solnoro.brush.Brush;
import com.solnoro.page.SvgPage;
import com.solnoro.path.SvgLoader;
import com.solnoro.svg.element.XmlNode;

import cool.writeon.lovely.Constants;
import cool.writeon.lovely.template.Card;

import java.io.File;
import java.io.IOException;

public class ThankYouExporter {
    public static ThankYouExporter instance;

    private ThankYouExporter() {

    }

    public static ThankYouExporter getInstance() {
        if (instance == null) {
            instance = new ThankYouExporter();
        }

        return instance;
    }

    public void exportThankYou() {
        String thankYouDirectory = FileManager.getInstance().getCardsDirectory() + File.separator + "Thank You";
        // The check on the directory means the export happens only once. If a later step fails,
        // the directory still exists, so later calls skip the whole export.
        if (!FileManager.getInstance().exists(thankYouDirectory)) {
            // Copy from assets/Welcome to the Cards directory
            FileManager.getInstance().copyAssetDirectory("Welcome/Thank You", thankYouDirectory);

            // Resize to the same with Cards size
            byte[] thankYouSvgz = new Card().open("Thank You").loadWriting();

            // Parse
            SvgPage svgPage = SvgLoader.getInstance().parseCompressed(thankYouSvgz);

            // Scale
            for (XmlNode node : svgPage.getMainLayer().getChildren()) {
                // Only Brush children of the main layer are scaled, and other nodes keep their
                // size. With SCALE_FACTOR 0.7, a stroke width of 10 becomes 7 and a point (100,
                // 50) becomes (70, 35).
                if (node instanceof Brush) {
                    Brush brush = (Brush) node;
                    brush.setStrokeWidth(brush.getStrokeWidth() * Constants.SCALE_FACTOR);
                    for (PointF point : brush.getPoints()) {
                        point.x *= Constants.SCALE_FACTOR;
                        point.y *= Constants.SCALE_FACTOR;
                    }
                }
            }

            // Save to files
            try {
                // Re-compresses the scaled page and overwrites the copied writing.svgz. A failed
                // write is only printed.
                byte[] thankYouSvgzData = SvgLoader.getInstance().toGzipBytes(svgPage);
                FileUtils.writeByteArrayToFile(new File(thankYouDirectory + File.separator + "writing.svgz"), thankYouSvgzData);
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
    }
}
