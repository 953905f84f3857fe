/*
 * Wraps a LoadTask as the DecodeTarget passed to each decoder call.
 */
package cool.writeon.lovely.image;

class LoadTaskTarget implements ImageLoader.DecodeTarget {

    LoadTaskTarget(ImageLoader.LoadTask loadTask) {
        super();
        this.loadTask = loadTask;
    }

    final ImageLoader.LoadTask loadTask;

}
