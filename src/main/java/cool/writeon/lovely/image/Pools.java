package cool.writeon.lovely.image;

import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.Rect;
import android.graphics.RectF;

import com.solnoro.drawing.model.DrawElement;

public class Pools {

    private static final ObjectPools.SimplePool<DrawElement> drawElementPool = new ObjectPools.SimplePool<>(10);
    private static final ObjectPools.SimplePool<Path> pathPool = new ObjectPools.SimplePool<>(10);
    private static final ObjectPools.SimplePool<Paint> paintPool = new ObjectPools.SimplePool<>(10);
    private static final ObjectPools.SimplePool<Matrix> matrixPool = new ObjectPools.SimplePool<>(10);
    private static final ObjectPools.SimplePool<Rect> rectPool = new ObjectPools.SimplePool<>(10);
    private static final ObjectPools.SimplePool<RectF> rectFPool = new ObjectPools.SimplePool<>(10);
    private static final ObjectPools.SimplePool<StringBuilder> stringBuilderPool = new ObjectPools.SimplePool<>(10);

    public static RectF obtainRectF() {
        RectF rf = rectFPool.acquire();
        if(rf == null) {
            rf = new RectF();
        }
        rf.setEmpty();
        return rf;
    }
}
