/*
 * Wraps a single immutable float scale so it can be passed around as an object.
 */
package cool.writeon.lovely;

public class Holders {
    public static class ScaleHolder {
        public final float scale;

        public ScaleHolder(float scale) {
            this.scale = scale;
        }
    }
}
