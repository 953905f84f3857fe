/*
 * Keeps static pools of reusable drawing objects and StringBuilders, each retaining up to ten
 * released instances. obtainRectF takes a pooled RectF, or a new one when the pool is empty.
 */
package cool.writeon.lovely.image;

import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.Rect;
import android.graphics.RectF;

import com.solnoro.path.SmoothPath;
import androidx.core.util.Pools.SimplePool;

public class Pools {

    private static final SimplePool<SmoothPath> smoothPathPool = new SimplePool<>(10);
    private static final SimplePool<Path> pathPool = new SimplePool<>(10);
    private static final SimplePool<Paint> paintPool = new SimplePool<>(10);
    private static final SimplePool<Matrix> matrixPool = new SimplePool<>(10);
    private static final SimplePool<Rect> rectPool = new SimplePool<>(10);
    private static final SimplePool<RectF> rectFPool = new SimplePool<>(10);
    private static final SimplePool<StringBuilder> stringBuilderPool = new SimplePool<>(10);

    public static RectF obtainRectF() {
        RectF rf = rectFPool.acquire();
        if(rf == null) {
            rf = new RectF();
        }
        // Emptied because a pooled rectangle keeps the bounds it last held.
        rf.setEmpty();
        return rf;
    }
}
