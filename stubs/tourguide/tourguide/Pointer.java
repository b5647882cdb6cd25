// Stand-in for TourGuide's Pointer (tourguide.tourguide): when set, the guide shows a plain round
// marker on the middle of the target.
package tourguide.tourguide;

/**
 * This stub has no setters, unlike TourGuide's Pointer, which also takes a color and gravity.
 */
public class Pointer {
}
