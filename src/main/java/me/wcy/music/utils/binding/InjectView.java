/*
 * Marks a field to receive findViewById for the given id; runtime retention lets BaseActivity find
 * it by reflection.
 */
package me.wcy.music.utils.binding;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * 由 BaseActivity.setContentView 按 id 注入的视图
 */
@Retention(RetentionPolicy.RUNTIME)
@Target(ElementType.FIELD)
public @interface InjectView {
    int value();
}
