// Compile-time stand-in for JDK 1.1's sun.awt.image.Image, signature only:
// Java 17 keeps its own sun.awt.image to itself, so Grob24.draw falls back
// to a plain java.awt.Image at run time.
package sun.awt.image;

public class Image {
}
