/*
 * Contract for objects that report an integer code for their kind once deleted.
 */
package pl.quanenex.epubreader.model;

public interface Deletable {
    public int getDeletedItemCode();
}
