package unnamed;

/**
 * One paragraph of a chapter's text.
 */
public class Paragraph
{
	public String text;

	public Paragraph(String text)
	{
		this.text = text;
	}
}
