package camera;

/**
 * Ordered by pixel area alone, so 4x6 and 6x4 compare as 0 even though equals tells them apart.
 */
public class Size implements Comparable<Size> {

  public final int width;
  public final int height;
  
  public Size(int width, int height) {
    this.width = width;
    this.height = height;
  }
  
  @Override
  public int compareTo(Size another) {
	int thisPixels = this.height * this.width;
	int otherPixels = another.height * another.width;
	if(otherPixels<thisPixels){
		return 1;
	}else if(otherPixels>thisPixels){
		return -1;
	}
	return 0;
  }

  @Override
  public boolean equals(Object o) {
    if (this == o) {
      return true;
    }

    if (o == null || getClass() != o.getClass()) {
      return false;
    }

    Size other = (Size) o;
    return width == other.width && height == other.height;
  }
  
  @Override
  public int hashCode() {
    // Built from the same two fields as equals, so equal sizes always share a hash.
    return 31 * width + height;
  }
  
  @Override
  public String toString() {
    return width + "x" + height;
  }
  
  public Size transpose() {
    return new Size(height, width);
  }
  
  /**
   * Scales this size, keeping its aspect ratio, so that it covers the given size.
   * 
   * @param r1 the size to cover
   * @return A new {@link Size} that {@code r1} fits inside of.
   */
  public Size fitInside(Size r1) {
    Size r2 = this;
    int w1 = r1.width;
    int h1 = r1.height;
    int w2 = r2.width;
    int h2 = r2.height;
    
    // Aspect ratios are compared by cross-multiplying, with no division. Example: this 4x3, r1
    // 8x8: 32 > 24, so the result is 4*8/3 = 10 wide by 8 high. Integer division truncates.
    if (w2 * h1 <= w1 * h2) {
      return new Size(w1, h2 * w1 / w2);
    } else {
      return new Size(w2 * h1 / h2, h1);
    }
  }
  
  /**
   * Scales this size, keeping its aspect ratio, so that it fits inside of the given size.
   * 
   * @param r1 the size to fit into
   * @return A new {@link Size} that fits inside of {@code r1}.
   */
  public Size fitOutside(Size r1) {
    Size r2 = this;
    int w1 = r1.width;
    int h1 = r1.height;
    int w2 = r2.width;
    int h2 = r2.height;
    
    // Example: this 4x3, r1 8x8: 32 >= 24, so the result is 8 wide by 3*8/4 = 6 high. A zero width
    // or height in this size divides by zero.
    if (w2 * h1 >= w1 * h2) {
      return new Size(w1, h2 * w1 / w2);
    } else {
      return new Size(w2 * h1 / h2, h1);
    }
  }
  
}
