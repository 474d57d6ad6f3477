/*
 * Presents a cue source as a CueTimeline. Event times are read once, at construction, into an
 * array that backs the index lookups. Cues are rebuilt by the source on every getCues call, using
 * the stored style, region and value maps.
 */
package media.cues;

import java.util.Collections;
import java.util.List;
import java.util.Map;

import subtitle.CueTimeline;

import text.TextCue;

import util.ArrayUtil;

final class SeekTable implements CueTimeline {

    private final long[] timesUs;
    private final CueSource cueSource;

    private final Map<String, Style> stylesById;

    private final Map<String, Region> regionsById;

    private final Map<String, String> valuesById;


    public SeekTable(
            CueSource cueSource,
            Map<String, Style> stylesById,
            Map<String, Region> regionsById,
            Map<String, String> valuesById) {
        this.cueSource = cueSource;
        this.regionsById = regionsById;
        this.valuesById = valuesById;
        // A null style map becomes an empty one, while the region and value maps are kept exactly
        // as passed.
        this.stylesById =
                stylesById != null ? Collections.unmodifiableMap(stylesById) : Collections.emptyMap();
        timesUs = cueSource.getEventTimesUs();
    }

    @Override
    public int indexOf(long timeUs) {
        // Index of the first time at or after timeUs, or -1 if there is none.
        int index = ArrayUtil.binarySearchCeil(timesUs, timeUs, false, false);
        // E.g. with times {0, 500, 900} and timeUs 1000 the search gives index 3, which is past
        // the end and becomes -1.
        return index < timesUs.length ? index : -1;
    }

    @Override
    public List<TextCue> getCues(long timeUs) {
        return cueSource.buildCues(timeUs, stylesById, regionsById, valuesById);
    }

    @Override
    public long getTimeUs(int index) {
        // There is no bounds check, so index must be below size().
        return timesUs[index];
    }

    @Override
    public int size() {
        return timesUs.length;
    }

}
