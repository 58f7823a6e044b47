/*
 * A mutable rectangle whose four public fields define both its value equality and its hash.
 */
package com.bralador.pqcore.library.lightGdi;

/** An atom's rectangle in form units. */
public class Rectangle {
    public int x, y, width, height;

    public Rectangle(int x, int y, int width, int height) {
        this.x = x; this.y = y; this.width = width; this.height = height;
    }

    /**
     * Returns an independent copy, so changing it leaves the original untouched.
     */
    public Rectangle clone() { return new Rectangle(x, y, width, height); }
    public void setHeight(int height) { this.height = height; }

    @Override
    public boolean equals(Object o) {
        if (!(o instanceof Rectangle)) return false;
        Rectangle r = (Rectangle) o;
        return r.x == x && r.y == y && r.width == width && r.height == height;
    }

    /**
     * Mixes the same fields that equals compares, so equal rectangles always hash alike.
     */
    @Override
    public int hashCode() { return ((x * 31 + y) * 31 + width) * 31 + height; }
}
