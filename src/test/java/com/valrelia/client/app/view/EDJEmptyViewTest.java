/*
 * An AttributeSet proxy answers textColor with "#FF336699" and forwards every other call to an
 * empty set. The test runs the view's private initWithAttributes with it by reflection, then
 * checks the title's colour.
 */
package com.valrelia.client.app.view;

import static org.junit.Assert.assertEquals;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.TextView;

import com.valrelia.client.app.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.lang.reflect.InvocationHandler;
import java.lang.reflect.Method;
import java.lang.reflect.Proxy;

/**
 * 空页面：布局属性 textColor 给出的颜色用于标题
 */
@RunWith(RobolectricTestRunner.class)
public class EDJEmptyViewTest {

    /** The layout's attributes as the view reads them (no namespace), with textColor="#FF336699". */
    @Test
    public void opaqueHexTextColorColoursTitle() throws Exception {
        final AttributeSet none = Robolectric.buildAttributeSet().build();
        AttributeSet attrs = (AttributeSet) Proxy.newProxyInstance(getClass().getClassLoader(),
                new Class<?>[] {AttributeSet.class}, new InvocationHandler() {
                    public Object invoke(Object p, Method m, Object[] a) throws Throwable {
                        // Only two-argument calls whose second argument is "textColor" get the
                        // colour, which fits a lookup by namespace and name. Every other call,
                        // including a lookup by index, goes to the empty set.
                        return a.length == 2 && "textColor".equals(a[1]) ? "#FF336699" : m.invoke(none, a);
                    }
                });
        Context context = RuntimeEnvironment.getApplication();
        // The view is built without attributes; the reflective call below is what applies the
        // proxy's attributes.
        EDJEmptyView view = new EDJEmptyView(context);
        // the view's constructor hands the attributes on here; the framework's part needs compiled XML
        Method init = EDJEmptyView.class.getDeclaredMethod("initWithAttributes", Context.class, AttributeSet.class);
        init.setAccessible(true);
        init.invoke(view, context, attrs);
        // 0xFF336699 as an int is the same opaque ARGB value as the string, so the parsed colour
        // must keep its alpha byte.
        assertEquals(0xFF336699, ((TextView) view.findViewById(R.id.tv_empty_title)).getCurrentTextColor());
    }
}
