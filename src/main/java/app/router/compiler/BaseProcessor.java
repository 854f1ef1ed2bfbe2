/*
 * Abstract base for the router annotation processors, adding a module name shared by subclasses
 * that stays null until assigned.
 */
package app.router.compiler;

import javax.annotation.processing.AbstractProcessor;

public abstract class BaseProcessor extends AbstractProcessor {

    public String moduleName = null;

}
