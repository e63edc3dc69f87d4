/*
 * Collects title settings through chained setters, starting from start(). build then creates the
 * concrete Title subclass held in the static titleClass by calling its eight-argument constructor
 * through reflection. That constructor is looked up once and cached in a static field shared by
 * every builder. The times default to 20, 60 and 20 ticks, but timesChanged stays false until
 * times or defaultTimes sets it.
 */
package to.hc.common.bukkit.chat;

import java.lang.reflect.Constructor;
import java.lang.reflect.InvocationTargetException;

import javax.annotation.Nullable;

import net.md_5.bungee.api.chat.BaseComponent;

public class TitleBuilder {
    /**
     * At the usual 20 ticks per second, these defaults give a 1 second fade-in, a 3 second stay
     * and a 1 second fade-out.
     */
    private static final int DEFAULT_TICKS_FADE_IN = 20;
    private static final int DEFAULT_TICKS_STAY = 60;
    private static final int DEFAULT_TICKS_FADE_OUT = 20;

    /**
     * Never assigned here; NMSHacks sets it when it loads, which the plugin's start forces.
     */
    private static Class<? extends Title> titleClass;
    /**
     * Filled on the first successful build and then reused by all later builders.
     */
    private static Constructor<? extends Title> titleConstructor;

    public static TitleBuilder start() {
        return new TitleBuilder();
    }

    private boolean hide;
    private boolean reset;

    private int fadeInTicks = DEFAULT_TICKS_FADE_IN;
    private int stayTicks = DEFAULT_TICKS_STAY;
    private int fadeOutTicks = DEFAULT_TICKS_FADE_OUT;
    private boolean timesChanged = false;

    private BaseComponent[] subtitle;
    private BaseComponent[] title;

    private TitleBuilder() {
    }

    /**
     * Passing -1 for all three values only clears timesChanged and keeps the earlier ticks. For
     * example, times(10, 40, 10) followed by times(-1, -1, -1) leaves 10/40/10 stored with
     * timesChanged false. Any other mix, even one with some -1 values, is stored as given with
     * timesChanged true.
     */
    public TitleBuilder times(int fadeInTicks, int stayTicks, int fadeOutTicks) {
        if (fadeInTicks == -1 && stayTicks == -1 && fadeOutTicks == -1) {
            this.timesChanged = false;
        } else {
            this.fadeInTicks = fadeInTicks;
            this.stayTicks = stayTicks;
            this.fadeOutTicks = fadeOutTicks;
            this.timesChanged = true;
        }
        return this;
    }

    /**
     * Unlike leaving the times untouched, this marks timesChanged true with 20/60/20.
     */
    public TitleBuilder defaultTimes() {
        return times(DEFAULT_TICKS_FADE_IN, DEFAULT_TICKS_STAY, DEFAULT_TICKS_FADE_OUT);
    }

    public TitleBuilder subtitle(BaseComponent[] subtitle) {
        this.subtitle = subtitle;
        return this;
    }

    /**
     * Wraps the single component in a one-element array and replaces any earlier subtitle; the
     * title(BaseComponent) overload works the same way.
     */
    public TitleBuilder subtitle(BaseComponent subtitle) {
        this.subtitle = new BaseComponent[]{subtitle};
        return this;
    }

    public TitleBuilder title(BaseComponent[] title) {
        this.title = title;
        return this;
    }

    public TitleBuilder title(BaseComponent title) {
        this.title = new BaseComponent[]{title};
        return this;
    }

    /**
     * Only sets flags that are passed on to the Title; the stored text and times are kept.
     */
    public TitleBuilder hide() {
        this.hide = true;
        return this;
    }

    public TitleBuilder reset() {
        this.reset = true;
        return this;
    }

    @Nullable
    public Title build() {
        try {
            // titleClass must be set before the first call. A null class here throws a
            // NullPointerException, which the catch below does not handle.
            if (titleConstructor == null) {
                titleConstructor = titleClass.getDeclaredConstructor(boolean.class, boolean.class, int.class, int.class, int.class, boolean.class, BaseComponent[].class, BaseComponent[].class);
                // Lets newInstance call the declared constructor even when it is not public.
                titleConstructor.setAccessible(true);
            }
            return titleConstructor.newInstance(hide, reset, fadeInTicks, stayTicks, fadeOutTicks, timesChanged, subtitle, title);
        } catch (IllegalAccessException | InstantiationException | InvocationTargetException |
                NoSuchMethodException e) {
            // Reflection failures are printed and turned into a null result, so callers must check
            // the returned Title.
            e.printStackTrace();
            return null;
        }
    }
}
