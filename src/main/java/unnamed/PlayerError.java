/*
 * Empty interface with no members, declared in this package.
 */
package unnamed;

public interface PlayerError {

}
