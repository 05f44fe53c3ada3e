/*
 * Builds a set of Lazy wrappers, once per class load, around product ids from ProductIds and
 * values from SpecValues, and exposes twenty-one of them as public static finals. Java runs the
 * declaration initializer of defaultSpec first and then the static block from top to bottom. Every
 * ProductIds and SpecValues field named here is therefore read during SpecRegistry's own class
 * initialization, which also initializes those classes if they have not been initialized yet. The
 * class is abstract and has only static members, so it serves as a holder, not as an instance
 * type.
 */
package app.keys;

import app.billing.ProductIds;
import app.callback.NoOpCallback;
import app.lazy.Lazy;
import app.util.Lazyish;

public abstract class SpecRegistry {
    /**
     * Set by its declaration initializer, which Java runs before the static block below, so it is
     * ready before any other spec.
     */
    public static final Lazy defaultSpec = Lazyish.lazyOf(ProductIds.sku1);
    /**
     * firstSpec through twentiethSpec are blank finals: each must be assigned exactly once inside
     * the static block, or the class does not compile.
     */
    public static final Lazy firstSpec;
    public static final Lazy secondSpec;
    public static final Lazy thirdSpec;
    public static final Lazy fourthSpec;
    public static final Lazy fifthSpec;
    public static final Lazy sixthSpec;
    public static final Lazy seventhSpec;
    public static final Lazy eighthSpec;
    public static final Lazy ninthSpec;
    public static final Lazy tenthSpec;
    public static final Lazy eleventhSpec;
    public static final Lazy twelfthSpec;
    public static final Lazy thirteenthSpec;
    public static final Lazy fourteenthSpec;
    public static final Lazy fifteenthSpec;
    public static final Lazy sixteenthSpec;
    public static final Lazy seventeenthSpec;
    public static final Lazy eighteenthSpec;
    public static final Lazy nineteenthSpec;
    public static final Lazy twentiethSpec;

    static {
        // Some values are wrapped without the result being kept.
        Lazyish.lazyOf(ProductIds.sku2);
        Lazyish.lazyOf(ProductIds.sku3);
        Lazyish.lazyOf(ProductIds.sku4);
        Lazyish.lazyOf(ProductIds.sku5);
        Lazyish.lazyOf(ProductIds.sku6);
        // Spec numbers do not match sku numbers: firstSpec wraps sku7, secondSpec wraps sku8,
        // fourthSpec wraps sku13 and eleventhSpec wraps sku26.
        firstSpec = Lazyish.lazyOf(ProductIds.sku7);
        secondSpec = Lazyish.lazyOf(ProductIds.sku8);
        thirdSpec = Lazyish.lazyOf(ProductIds.sku9);
        Lazyish.lazyOf(ProductIds.sku10);
        Lazyish.lazyOf(ProductIds.sku11);
        Lazyish.lazyOf(ProductIds.sku12);
        fourthSpec = Lazyish.lazyOf(ProductIds.sku13);
        Lazyish.lazyOf(ProductIds.sku14);
        fifthSpec = Lazyish.lazyOf(ProductIds.sku15);
        sixthSpec = Lazyish.lazyOf(ProductIds.sku16);
        Lazyish.lazyOf(ProductIds.sku17);
        Lazyish.lazyOf(ProductIds.sku18);
        seventhSpec = Lazyish.lazyOf(ProductIds.sku19);
        Lazyish.lazyOf(ProductIds.sku20);
        Lazyish.lazyOf(ProductIds.sku21);
        eighthSpec = Lazyish.lazyOf(ProductIds.sku22);
        Lazyish.lazyOf(ProductIds.sku23);
        ninthSpec = Lazyish.lazyOf(ProductIds.sku24);
        tenthSpec = Lazyish.lazyOf(ProductIds.sku25);
        eleventhSpec = Lazyish.lazyOf(ProductIds.sku26);
        Lazyish.lazyOf(ProductIds.sku27);
        Lazyish.lazyOf(ProductIds.sku28);
        Lazyish.lazyOf(NoOpCallback.instance);
        Lazyish.lazyOf(SpecValues.valueE);
        Lazyish.lazyOf(SpecValues.valueF);
        // From here on, the named specs wrap SpecValues entries, starting with twelfthSpec on
        // valueG.
        twelfthSpec = Lazyish.lazyOf(SpecValues.valueG);
        Lazyish.lazyOf(SpecValues.valueH);
        Lazyish.lazyOf(SpecValues.valueI);
        Lazyish.lazyOf(SpecValues.valueJ);
        thirteenthSpec = Lazyish.lazyOf(SpecValues.valueK);
        Lazyish.lazyOf(SpecValues.valueL);
        fourteenthSpec = Lazyish.lazyOf(SpecValues.valueM);
        Lazyish.lazyOf(SpecValues.valueO);
        fifteenthSpec = Lazyish.lazyOf(SpecValues.valueP);
        Lazyish.lazyOf(SpecValues.valueQ);
        Lazyish.lazyOf(SpecValues.valueR);
        sixteenthSpec = Lazyish.lazyOf(SpecValues.valueS);
        Lazyish.lazyOf(SpecValues.valueT);
        seventeenthSpec = Lazyish.lazyOf(SpecValues.valueU);
        eighteenthSpec = Lazyish.lazyOf(SpecValues.valueV);
        Lazyish.lazyOf(SpecValues.valueW);
        Lazyish.lazyOf(SpecValues.valueX);
        nineteenthSpec = Lazyish.lazyOf(SpecValues.valueY);
        Lazyish.lazyOf(SpecValues.valueZ);
        // twentiethSpec wraps valueN, which is read last, after valueZ, and not between valueM and
        // valueO.
        twentiethSpec = Lazyish.lazyOf(SpecValues.valueN);
    }
}
