/*
 * Draws text from bitmap font images through one shared static Graphics, and also wraps text and
 * parses and formats money amounts held as hundredths. Each font is an index into parallel static
 * arrays. loadFont or copyFont fills in its image, characters, glyph offsets, widths and spacing,
 * and glyphWidth builds a fixed-cell layout when no offsets are present. The draw methods look
 * each character up in fontChars, then drawClipped shows only that glyph's box of the image.
 * graphics, fontImages, fontChars and accentGroups start null and must be set before fonts are
 * loaded or drawn.
 */
package app.text;

import java.io.DataInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.Vector;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class BitmapFont {
    public static boolean ready = false;
    public static Image pageImage;
    public static Graphics graphics;
    public static int fontIndex;
    public static int defaultSpacing;
    public static Image[] fontImages;
    public static String[] fontChars;
    public static String[][] accentGroups;
    /**
     * Start x of each glyph within the font image, indexed by the glyph's position in fontChars;
     * offsets run on past the image width, and the draw methods fold them into rows.
     */
    private static char[][] glyphX = new char[60][];
    /**
     * Width of each glyph, indexed like glyphX.
     */
    private static char[][] glyphWidths = new char[60][];
    /**
     * Width given to characters missing from fontChars: one more than the narrowest glyph.
     */
    public static char[] spaceWidth = new char[60];
    public static short[] letterSpacing = new short[60];
    /**
     * Number of glyph rows stacked in the image; it is never set here, and fontHeight treats 0 as
     * one row using the whole image height.
     */
    public static int[] rowCount = new int[60];

    /**
     * Always stores the image, but reads metrics from the resource at path only while the slot has
     * no characters, so reloading keeps the first metrics. fontChars is set only after every read
     * succeeds, so a swallowed IOException leaves the slot without characters.
     */
    public final static void loadFont(int font, Image image, String path) {
        fontImages[font] = image;
        if(fontChars[font] != null) {
            return;
        }

        InputStream in = image.getClass().getResourceAsStream(path);
        DataInputStream data = new DataInputStream(in);

        try {
            // Resource layout: glyph count, letter spacing, the characters, then their widths.
            int count = data.readInt();
            letterSpacing[font] = (short)data.readInt();
            char[] chars = new char[count];
            char[] widths = new char[count];

            for(int n = 0; n < chars.length; ++n) {
                chars[n] = data.readChar();
            }

            for(int n = 0; n < widths.length; ++n) {
                widths[n] = data.readChar();
            }

            fontChars[font] = String.valueOf(chars);
            glyphWidths[font] = widths;
            glyphX[font] = new char[chars.length];
            int offset = 0;
            // A glyph count of 0 makes this index throw, and only IOException is caught.
            int minWidth = glyphWidths[font][0];

            // Offsets are running sums, so glyphs sit side by side in load order: widths 5, 3, 4
            // give x 0, 5, 8.
            for(int n = 0; n < chars.length; ++n) {
                glyphX[font][n] = (char)offset;
                offset += widths[n];
                minWidth = Math.min(minWidth, widths[n]);
            }

            spaceWidth[font] = (char)(minWidth + 1);
            data.close();
            in.close();
        } catch (IOException e) {
        }

    }

    /**
     * Shares the source's arrays and strings by reference, so the two slots differ only in image.
     */
    public static final void copyFont(int font, Image image, int source) {
        fontImages[font] = image;
        fontChars[font] = fontChars[source];
        glyphWidths[font] = glyphWidths[source];
        glyphX[font] = glyphX[source];
        spaceWidth[font] = spaceWidth[source];
        letterSpacing[font] = letterSpacing[source];
        rowCount[font] = rowCount[source];
    }

    /**
     * glyph is an index into fontChars, not a character. Anchor bits are the Graphics ones:
     * HCENTER (1) or RIGHT (8) shift x, VCENTER (2) or BOTTOM (32) shift y, and anything else
     * draws from top-left. A glyph of -1 measures 0 and draws nothing.
     */
    public static final void drawChar(int font, int glyph, int x, int y, int anchor) {
        int imageWidth = fontImages[font].getWidth();
        int height = fontHeight(font);
        int width = glyphWidth(glyph, font);
        if((anchor & 1) == 1) {
            x -= width >> 1;
        } else if((anchor & 8) == 8) {
            x -= width;
        }

        if((anchor & 2) == 2) {
            y -= height >> 1;
        } else if((anchor & 32) == 32) {
            y -= height;
        }

        if(-1 < glyph) {
            // Only vertical culling happens here; drawClipped's clip intersection trims the
            // horizontal overflow.
            if(graphics.getClipY() + graphics.getClipHeight() < y) {
                return;
            }

            if(y + height < graphics.getClipY()) {
                return;
            }

            // The remainder gives the column and the quotient the row: with a 100-wide image and
            // height 12, offset 230 is drawn from (30, 24).
            drawClipped(fontImages[font], glyphX[font][glyph] % imageWidth, glyphX[font][glyph] / imageWidth * height, glyphWidths[font][glyph], height, x, y);
        }

    }

    /**
     * Treats the image as fontChars.length full-width horizontal strips and draws strip frame: a
     * 120-high image with rowCount 0 and 10 characters gives 12-high strips, and frame 3 starts at
     * y 36.
     */
    public static final void drawFrame(int font, int frame, int x, int y, int anchor) {
        int width = fontImages[font].getWidth();
        int frameHeight = fontHeight(font) / fontChars[font].length();
        if((anchor & 1) == 1) {
            x -= width >> 1;
        } else if((anchor & 8) == 8) {
            x -= width;
        }

        if((anchor & 2) == 2) {
            y -= frameHeight >> 1;
        } else if((anchor & 32) == 32) {
            y -= frameHeight;
        }

        if(-1 < frame) {
            drawClipped(fontImages[font], 0, frameHeight * frame, width, frameHeight, x, y);
        }

    }

    /**
     * Aligns by the whole string's width, then advances by charWidth plus letterSpacing per
     * character; characters missing from fontChars draw nothing but still advance by spaceWidth.
     */
    public static final void drawString(int font, String text, int x, int y, int anchor) {
        int imageWidth = fontImages[font].getWidth();
        int height = fontHeight(font);
        int textWidth = stringWidth(text, font);
        if((anchor & 1) == 1) {
            x -= textWidth >> 1;
        } else if((anchor & 8) == 8) {
            x -= textWidth;
        }

        if((anchor & 2) == 2) {
            y -= height >> 1;
        } else if((anchor & 32) == 32) {
            y -= height;
        }

        if(graphics.getClipY() + graphics.getClipHeight() < y) {
            return;
        }

        if(y + height < graphics.getClipY()) {
            return;
        }

        for(int n = 0; n < text.length(); ++n) {
            int index = fontChars[font].indexOf(text.charAt(n));
            int advance = charWidth(text.charAt(n), font);
            if(index > -1) {
                if(accentGroups[font] != null) {
                    // With accent groups, a glyph narrower than the width this expression computes
                    // is drawn one pixel wider than its advance; the pen still moves by the
                    // advance alone.
                    drawClipped(fontImages[font], glyphX[font][index] % imageWidth, glyphX[font][index] / imageWidth * height, advance + (advance == fontImages[font].getWidth() * rowCount[font] / fontChars[font].length() ? 0:1), height, x, y);
                } else {
                    drawClipped(fontImages[font], glyphX[font][index] % imageWidth, glyphX[font][index] / imageWidth * height, advance, height, x, y);
                }
            }

            x += advance + letterSpacing[font];
        }

    }

    // Draws a single row of text centred on x at a fixed vertical centre of 23, stopping at maxX.
    public final static void drawStringClipped(int font, String text, int x, int y, int anchor, int maxX) {
        // Uses the whole image height and source row 0, so the font is drawn as a single row of
        // glyphs.
        int height = fontImages[font].getHeight();
        int left = x - (stringWidth(text, font) >> 1);
        int top = 23 - (height >> 1);
        if(graphics.getClipY() + graphics.getClipHeight() < top) {
            return;
        } else if(top + height < graphics.getClipY()) {
            return;
        } else {
            // A glyph that starts before maxX is drawn whole even if it runs past it.
            for(int n = 0; n < text.length() && left < maxX; ++n) {
                int index = fontChars[font].indexOf(text.charAt(n));
                int advance = charWidth(text.charAt(n), font);
                if(index > -1) {
                    if(accentGroups[font] != null) {
                        drawClipped(fontImages[font], glyphX[font][index], 0, advance + (advance == fontImages[font].getWidth() / fontChars[font].length() ? 0:1), height, left, top);
                    } else {
                        drawClipped(fontImages[font], glyphX[font][index], 0, advance, height, left, top);
                    }
                }

                left += advance + letterSpacing[font];
            }

        }
    }

    /**
     * Stacks labels one fontHeight apart from y, each centred on x over a filled box of its exact
     * size. The previous colour is restored so the text uses the caller's colour, and drawString
     * gets 20 (TOP|LEFT) because the box corner is already computed.
     */
    public final static void drawLabels(int font, String[] labels, int x, int y, int anchor, int background) {
        int lineY = y;
        int lineHeight = fontHeight(font);

        for(int n = 0; n < labels.length; ++n) {
            String label = labels[n];
            int boxHeight = fontHeight(font);
            int boxWidth = stringWidth(label, font);
            int left = x - (boxWidth >> 1);
            int top = lineY - (boxHeight >> 1);
            int oldColor = graphics.getColor();
            graphics.setColor(background);
            graphics.fillRect(left, top, boxWidth, boxHeight);
            graphics.setColor(oldColor);
            drawString(font, label, left, top, 20);
            lineY += lineHeight;
        }

    }

    /**
     * Any character not in fontChars, a space included, measures spaceWidth.
     */
    public final static int charWidth(char c, int font) {
        int index;
        int width;
        if((index = fontChars[font].indexOf(c)) > -1) {
            width = glyphWidth(index, font);
        } else {
            width = spaceWidth[font];
        }

        return width;
    }

    /**
     * Gives a glyph's width, or 0 for a negative index. If no offsets were loaded, the first call
     * lays the image out as equal cells.
     */
    public final static int glyphWidth(int index, int font) {
        int width = 0;
        if(glyphX[font] == null) {
            // Fixed-cell font: each accent group narrows its characters by one more pixel.
            glyphX[font] = new char[fontChars[font].length()];
            glyphWidths[font] = new char[fontChars[font].length()];
            int cellWidth;
            // Cells per row is the character count over rowCount, rounded to nearest by the ×10,
            // +5, /10 step. For example, 25 characters over 2 rows gives (125+5)/10 = 13, so a
            // 130-wide image has 10-pixel cells. rowCount must be non-zero here.
            int minWidth = cellWidth = fontImages[font].getWidth() / ((fontChars[font].length() * 10 / rowCount[font] + 5) / 10);

            for(int n = 0; n < fontChars[font].length(); ++n) {
                // n times cellWidth runs past the image edge for later rows, and drawChar's modulo
                // wraps it back: character 13 above lands at column 0, row 1.
                glyphX[font][n] = (char)(n * cellWidth);
                glyphWidths[font][n] = (char)cellWidth;
                if(accentGroups[font] != null) {
                    for(int group = 0; group < accentGroups[font].length; ++group) {
                        if(accentGroups[font][group].indexOf(fontChars[font].charAt(n)) > -1) {
                            // Group g narrows by g+1 pixels, so the first group loses one pixel
                            // and the third loses three; only the first matching group counts.
                            glyphWidths[font][n] = (char)(cellWidth - group - 1);
                            minWidth = Math.min(minWidth, glyphWidths[font][n]);
                            break;
                        }
                    }
                }
            }

            spaceWidth[font] = (char)(minWidth + 1);
        }

        if(glyphWidths[font] != null) {
            if(index > -1) {
                width = glyphWidths[font][index];
            }
        } else {
            width = fontImages[font].getWidth() / fontChars[font].length();
        }

        return width;
    }

    /**
     * Adds letterSpacing between adjacent characters but not after the last, so three width-5
     * characters with spacing 1 measure 17; empty text measures 0.
     */
    public final static int stringWidth(String text, int font) {
        int total = 0;

        for(int n = 0; n < text.length(); ++n) {
            total += charWidth(text.charAt(n), font);
        }

        int spacing = 0;
        if(text.length() > 0) {
            spacing = (text.length() - 1) * letterSpacing[font];
        }

        return total + spacing;
    }

    /**
     * Height of one glyph row.
     */
    public final static int fontHeight(int font) {
        int height = fontImages[font].getHeight();
        if(rowCount[font] != 0) {
            height /= rowCount[font];
        }

        return height;
    }

    /**
     * Trims each newline-separated paragraph and grows a piece one character at a time. When the
     * piece gets wider than maxWidth, it breaks at the last space inside it or, with no space,
     * just before the overflowing character. Empty paragraphs become empty lines.
     */
    public final static String[] wrapText(int font, String text, int maxWidth) {
        String[] result = null;
        Vector lines = new Vector();
        Vector paragraphs = splitText(text, "\n");

        for(int p = 0; p < paragraphs.size(); ++p) {
            String paragraph = ((String)paragraphs.elementAt(p)).trim();
            int start = 0;
            int end = 0;
            if(paragraph.length() == 0) {
                lines.addElement("");
            } else {
                while(end < paragraph.length()) {
                    // Spaces left at a break are skipped by moving start and end past them
                    // together.
                    if(paragraph.charAt(start) == ' ') {
                        start++;
                        end = start;
                        continue;
                    }

                    end++;
                    String piece;
                    if(stringWidth(piece = paragraph.substring(start, end).trim(), font) > maxWidth) {
                        int lastSpace;
                        if((lastSpace = piece.lastIndexOf(' ')) > -1) {
                            lines.addElement(piece.substring(0, lastSpace).trim());
                            // The next line restarts right after that space, so the words past it
                            // are measured again.
                            end = start += lastSpace + 1;
                            continue;
                        }

                        // A single character wider than maxWidth gets a line of its own.
                        if(end == start + 1) end++;
                        // end - 1 leaves out the character that overflowed; end then steps back so
                        // that character starts the next line.
                        lines.addElement(paragraph.substring(start, end - 1).trim());
                        end--;
                        start = end;
                        continue;
                    }

                    // The last piece that fits is added once end reaches the paragraph's end.
                    if(end == paragraph.length() && start < end) {
                        lines.addElement(paragraph.substring(start, end).trim());
                    }
                }
            }
        }

        if(!lines.isEmpty()) {
            result = new String[lines.size()];

            for(int n = 0; n < lines.size(); ++n) {
                result[n] = (String)lines.elementAt(n);
            }
        }

        return result;
    }

    /**
     * Always returns at least one part. Adjacent separators give empty parts, so "a\n\nb" yields
     * "a", "", "b", and a trailing separator adds a final empty part.
     */
    public final static Vector splitText(String text, String separator) {
        Vector parts = new Vector();

        int index;
        for(index = text.indexOf(separator); index >= 0; index = text.indexOf(separator)) {
            parts.addElement(text.substring(0, index));
            text = text.substring(index + separator.length());
        }

        parts.addElement(text);
        return parts;
    }

    /**
     * Vertical anchors apply to the whole block, whose height counts spacing only between lines.
     * VCENTER or BOTTOM is then swapped for TOP (16) so each line is drawn from its own top. Three
     * 10-high lines with spacing 2 under VCENTER move y up by 34 >> 1 = 17. Horizontal bits align
     * each line separately.
     */
    public final static void drawLinesSpaced(int font, String[] lines, int x, int y, int spacing, int anchor) {
        int lineHeight = fontHeight(font);
        if((anchor & 2) == 2) {
            y -= (lineHeight * lines.length + spacing * (lines.length - 1)) >> 1;
            anchor = anchor ^ 2 | 16;
        } else if((anchor & 32) == 32) {
            y -= lineHeight * lines.length + spacing * (lines.length - 1);
            anchor = anchor ^ 32 | 16;
        }

        for(int n = 0; n < lines.length; ++n) {
            drawString(font, lines[n], x, y, anchor);
            y += lineHeight + spacing;
        }

    }

    /**
     * Turns a decimal string into hundredths. Without a dot, text that fails to parse yields 0;
     * with a dot, a bad whole or fraction part throws NumberFormatException. Extra decimals are
     * cut, not rounded: "1.505" and "1.5" both give 150, and "2." gives 200.
     */
    public final static int parseCents(String text) {
        if(text == null) {
            return 0;
        } else {
            int dot;
            if((dot = text.indexOf('.')) == -1) {
                int cents = 0;

                try {
                    cents = Integer.parseInt(text) * 100;
                } catch (Exception e) {
                }

                return cents;
            } else {
                int cents = Integer.parseInt(text.substring(0, dot)) * 100;
                String fraction = text.substring(dot + 1);
                int digits;
                if((digits = fraction.length()) > 2) {
                    fraction = fraction.substring(0, 2);
                    digits = 2;
                }

                if(digits != 0) {
                    int value = Integer.parseInt(fraction);
                    // The fraction takes the sign of the amount: "-1.50" gives -150.
                    if(text.startsWith("-")) value = -value;
                    if(digits == 2) {
                        cents += value;
                    } else if(digits == 1) {
                        cents += value * 10;
                    }
                }

                return cents;
            }
        }
    }

    /**
     * Same rules as parseCents with a long result, though the fraction is still parsed as an int.
     */
    public final static long parseCentsLong(String text) {
        if(text == null) {
            return 0L;
        } else {
            long dot;
            if((dot = (long)text.indexOf('.')) == -1L) {
                long cents = 0L;

                try {
                    cents = Long.parseLong(text) * 100L;
                } catch (Exception e) {
                }

                return cents;
            } else {
                long cents = Long.parseLong(text.substring(0, (int)dot)) * 100L;
                String fraction = text.substring((int)dot + 1);
                long digits;
                if((digits = (long)fraction.length()) > 2L) {
                    fraction = fraction.substring(0, 2);
                    digits = 2L;
                }

                if(digits != 0L) {
                    long value = (long)Integer.parseInt(fraction);
                    if(text.startsWith("-")) value = -value;
                    if(digits == 2L) {
                        cents += value;
                    } else if(digits == 1L) {
                        cents += value * 10L;
                    }
                }

                return cents;
            }
        }
    }

    /**
     * Formats hundredths with the ".00" dropped for whole amounts, and returns an empty string for
     * 0: 1205 gives "12.05", 1200 gives "12" and -150 gives "-1.50".
     */
    public final static String formatCents(long amount) {
        if(amount == 0L) {
            return "";
        } else {
            StringBuffer buffer;
            (buffer = new StringBuffer()).append(amount / 100L);
            // A whole part of 0 carries no sign, so -50 gets its minus here: "-0.50".
            if(amount < 0L && amount > -100L) buffer.insert(0, '-');
            long cents;
            if((cents = Math.abs(amount) % 100L) == 0L) {
                return buffer.toString();
            } else {
                buffer.append('.');
                if(cents < 10L) {
                    buffer.append('0');
                }

                buffer.append(cents);
                return buffer.toString();
            }
        }
    }

    /**
     * Like formatCents but always shows two decimals: 0 gives "0.00" and 1200 gives "12.00".
     */
    public final static String formatCentsFixed(long amount) {
        if(amount == 0L) {
            return "0.00";
        } else {
            StringBuffer buffer;
            (buffer = new StringBuffer()).append(amount / 100L);
            // A whole part of 0 carries no sign, so -50 gets its minus here: "-0.50".
            if(amount < 0L && amount > -100L) buffer.insert(0, '-');
            long cents;
            if((cents = Math.abs(amount) % 100L) == 0L) {
                return new String(buffer.toString() + ".00");
            } else {
                buffer.append('.');
                if(cents < 10L) {
                    buffer.append('0');
                }

                buffer.append(cents);
                return buffer.toString();
            }
        }
    }

    /**
     * Adds ".00" only when there is no dot, so "1.5" is returned unchanged.
     */
    public final static String ensureDecimals(String text) {
        if(text.length() == 0) {
            return "0.00";
        } else {
            return text.indexOf(".") > -1 ? text:text + ".00";
        }
    }

    /**
     * Intersects the clip with the destination box and draws the whole image shifted so (srcX,
     * srcY) lands at (x, y) with TOP|LEFT (20). Restoring the saved clip afterwards is what stops
     * this glyph box from clipping later drawing.
     */
    private static void drawClipped(Image image, int srcX, int srcY, int width, int height, int x, int y) {
        int clipX = graphics.getClipX();
        int clipY = graphics.getClipY();
        int clipWidth = graphics.getClipWidth();
        int clipHeight = graphics.getClipHeight();
        graphics.clipRect(x, y, width, height);
        graphics.drawImage(image, x - srcX, y - srcY, 20);
        graphics.setClip(clipX, clipY, clipWidth, clipHeight);
    }
}
