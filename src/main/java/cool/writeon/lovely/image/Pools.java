package cool.writeon.lovely.image;

import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.Rect;
import android.graphics.RectF;

import com.solnoro.path.SmoothPath;
import com.solnoro.util.ObjectPools2;

public class Pools {

    private static final ObjectPools2.SimplePool<SmoothPath> smoothPathPool = new ObjectPools2.SimplePool<>(10);
    private static final ObjectPools2.SimplePool<Path> pathPool = new ObjectPools2.SimplePool<>(10);
    private static final ObjectPools2.SimplePool<Paint> paintPool = new ObjectPools2.SimplePool<>(10);
    private static final ObjectPools2.SimplePool<Matrix> matrixPool = new ObjectPools2.SimplePool<>(10);
    private static final ObjectPools2.SimplePool<Rect> rectPool = new ObjectPools2.SimplePool<>(10);
    private static final ObjectPools2.SimplePool<RectF> rectFPool = new ObjectPools2.SimplePool<>(10);
    private static final ObjectPools2.SimplePool<StringBuilder> stringBuilderPool = new ObjectPools2.SimplePool<>(10);

    public static RectF obtainRectF() {
        RectF rf = rectFPool.acquire();
        if(rf == null) {
            rf = new RectF();
        }
        rf.setEmpty();
        return rf;
    }
}
