import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.nio.file.StandardCopyOption;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.stream.Collectors;
import java.util.stream.Stream;

/**
 * Mirrors src/main/java into target/app-src, leaving out the files named in sources-left-out.txt
 * (one path under src/main/java a line, then the reason; '#' starts a comment line). Both compilers
 * read target/app-src, so a file comes into the build by taking its line out of the list.
 * Args: BASEDIR TARGET
 */
public class SourceFilter {
    public static void main(String[] args) throws IOException {
        Path base = Paths.get(args[0]).toAbsolutePath(), target = Paths.get(args[1]).toAbsolutePath();
        Path src = base.resolve("src/main/java"), out = target.resolve("app-src");
        Set<String> leftOut = new HashSet<>();
        for (String line : Files.readAllLines(base.resolve("sources-left-out.txt"))) {
            line = line.trim();
            if (line.isEmpty() || line.startsWith("#")) continue;
            String path = line.split("\\s+", 2)[0];
            if (!Files.isRegularFile(src.resolve(path))) throw new IOException("sources-left-out.txt names no file: " + path);
            leftOut.add(path);
        }
        Set<Path> wanted = new HashSet<>();
        List<Path> files;
        try (Stream<Path> s = Files.walk(src)) { files = s.filter(Files::isRegularFile).collect(Collectors.toList()); }
        for (Path f : files) {
            String rel = src.relativize(f).toString().replace('\\', '/');
            if (leftOut.contains(rel)) continue;
            Path o = out.resolve(rel);
            wanted.add(o);
            if (Files.isRegularFile(o) && Files.getLastModifiedTime(o).equals(Files.getLastModifiedTime(f))
                    && Files.size(o) == Files.size(f)) continue;
            Files.createDirectories(o.getParent());
            Files.copy(f, o, StandardCopyOption.REPLACE_EXISTING, StandardCopyOption.COPY_ATTRIBUTES);
        }
        if (Files.isDirectory(out)) {
            try (Stream<Path> s = Files.walk(out)) {
                for (Path o : s.filter(Files::isRegularFile).collect(Collectors.toList()))
                    if (!wanted.contains(o)) Files.delete(o);
            }
        }
        System.out.println("SourceFilter: " + wanted.size() + " files built, " + leftOut.size() + " left out");
    }
}
