/*
 * Declares a class with no members, holding no state and no behaviour.
 */
package eu.fenvilix.mrsellchests.mrultimatelibrary.configs;

public class MrLibLocales {

}
