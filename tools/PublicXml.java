/*
 * Splits R.java into its nested class bodies and their int constants, then checks each "type/name"
 * against the set that defined() gathers from the resource folder. Ids the folder lacks get an
 * item declaration as well as a public entry. Other undefined names are skipped. The XML is built
 * in memory and written once.
 */
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.HashSet;
import java.util.Set;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.stream.Stream;

/**
 * Build step: writes values/public.xml into a resource folder so that aapt gives every resource defined there the
 * number the committed R.java names, and declares every id of R.java.
 * Usage: java tools/PublicXml.java R.java resDir
 */
public class PublicXml {

	public static void main(String[] args) throws IOException {
		String r = Files.readString(Paths.get(args[0]));
		Path res = Paths.get(args[1]);
		Set<String> defined = defined(res);
		StringBuilder out = new StringBuilder("<?xml version=\"1.0\" encoding=\"utf-8\"?>\n<resources>\n");
		// The lazy body stops at the first newline followed by four spaces and a brace, so nested
		// classes must use exactly that indent.
		Matcher type = Pattern.compile("static final class (\\w+) \\{(.*?)\\n    \\}", Pattern.DOTALL).matcher(r);
		while (type.find()) {
			Matcher field = Pattern.compile("int (\\w+) = (0x\\w+);").matcher(type.group(2));
			while (field.find()) {
				String key = type.group(1) + "/" + field.group(1);
				// For example, undefined id/foo gets an item line and a public line.
				if (type.group(1).equals("id") && !defined.contains(key)) {
					out.append("  <item type=\"id\" name=\"").append(field.group(1)).append("\"/>\n");
				} else if (!defined.contains(key)) {
					continue;
				}
				out.append("  <public type=\"").append(type.group(1)).append("\" name=\"").append(field.group(1))
						.append("\" id=\"").append(field.group(2)).append("\"/>\n");
			}
		}
		// Files.writeString throws if the values folder does not exist.
		Files.writeString(res.resolve("values/public.xml"), out.append("</resources>\n"));
	}

	/** "type/name" of every resource the folder defines. */
	private static Set<String> defined(Path res) throws IOException {
		Set<String> names = new HashSet<>();
		Pattern value = Pattern.compile("<(string|color|dimen|style|attr|string-array|integer-array|array|integer|bool|item)\\b([^>]*?)\\bname=\"([\\w.]+)\"");
		Pattern itemType = Pattern.compile("type=\"(\\w+)\"");
		try (Stream<Path> files = Files.walk(res)) {
			for (Path f : (Iterable<Path>) files.filter(Files::isRegularFile)::iterator) {
				// Qualifiers are dropped: a file in drawable-hdpi/icon.9.png gives
				// "drawable/icon".
				String dir = f.getParent().getFileName().toString().split("-")[0];
				String file = f.getFileName().toString();
				if (!dir.equals("values")) {
					names.add(dir + "/" + file.substring(0, file.indexOf('.')));
					continue;
				}
				Matcher m = value.matcher(new String(Files.readAllBytes(f), StandardCharsets.UTF_8));
				while (m.find()) {
					String tag = m.group(1);
					// An item element takes its type from its own type attribute, and one without
					// it is skipped.
					if (tag.equals("item")) {
						Matcher t = itemType.matcher(m.group(2));
						if (!t.find()) {
							continue;
						}
						tag = t.group(1);
					}
					// Both array kinds map to "array", and dots become underscores as in R.java,
					// so style Theme.App gives "style/Theme_App".
					names.add(tag.replaceAll("^(string|integer)-array$", "array") + "/" + m.group(3).replace('.', '_'));
				}
			}
		}
		return names;
	}
}
