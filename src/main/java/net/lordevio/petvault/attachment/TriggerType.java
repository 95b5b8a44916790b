/*
 * Names the pet trigger kinds. Binary transfer uses their ordinals, so order matters.
 */
package net.lordevio.petvault.attachment;

public enum TriggerType {
    BODYGUARD
}
