/*
 * Empty interface with no methods, so implementers gain no members.
 */
package net.lordevio.petvault.mixin.client;

public interface GuiGraphicsExtractorAccessor {
}
