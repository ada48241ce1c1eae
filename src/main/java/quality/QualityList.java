package quality;

/**
 * The qualities of a media track.
 *
 * @param <Q> the quality type
 */
public interface QualityList<Q> extends Iterable<Q> {
}
