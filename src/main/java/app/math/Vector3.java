/*
 * A mutable triple of doubles x, y and z, all set by the constructor.
 */
package app.math;

public class Vector3 {
  public double x=0.0;
  public double y=0.0;
  public double z=0.0;
  
  public Vector3(double _x, double _y, double _z){
    x=_x;
    y=_y;
    z=_z;
  }
}
