package cn.norrovia.base.adv;

/**
 * An ad that AdvLoadTimer asks to load again when a load has timed out.
 */
public interface ULAdvInterface {
    void refresh();
}
