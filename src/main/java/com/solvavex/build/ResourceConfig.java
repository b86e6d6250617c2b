/*
 * Holds a shared list of conditional parameters. At class load it builds attribute parameters for
 * btnMagic that apply the facebook_blue color as a background.
 */
package com.solvavex.build;

import com.solvavex.build.custom.AttributeParams;
import com.solvavex.build.custom.ConditionalParams;
import com.solvavex.resource.Injector;
import com.solvavex.resource.ResourceUtils;

import java.util.ArrayList;
import java.util.List;

public class ResourceConfig {

    public final static List<ConditionalParams> defaultAttributes = new ArrayList<>();

    static {

        AttributeParams.get("btnMagic", "facebook_blue", ResourceUtils.ResourceType.color,
                Injector.AttributeType.background);
    }
}
