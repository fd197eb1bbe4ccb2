package com.example;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.BufferedReader;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.PrintStream;
import java.io.StringReader;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;

import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

import standin.Launcher;

// Each run starts the stand-in server the way README's start command does and feeds it console lines.
class SleepBalanceModTest {
    private static final Path DATA_FILE = Path.of("config", "sleep_balance_data.json");

    @BeforeEach
    void removeSavedEnergy() throws IOException {
        Files.deleteIfExists(DATA_FILE);
    }

    // A line "wait MS" pauses the console for that long.
    private static List<String> run(String... lines) throws Exception {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        Launcher.run(new BufferedReader(new StringReader(String.join("\n", lines))) {
            @Override
            public String readLine() throws IOException {
                String line = super.readLine();
                if (line != null && line.startsWith("wait ")) {
                    try {
                        Thread.sleep(Long.parseLong(line.substring(5)));
                    } catch (InterruptedException e) {
                        throw new IOException(e);
                    }
                    return readLine();
                }
                return line;
            }
        }, new PrintStream(out, true, StandardCharsets.UTF_8));
        return out.toString(StandardCharsets.UTF_8).lines().toList();
    }

    @Test
    void startRunsTheEntrypoint() throws Exception {
        PrintStream err = System.err;
        ByteArrayOutputStream log = new ByteArrayOutputStream();
        System.setErr(new PrintStream(log, true, StandardCharsets.UTF_8));
        try {
            run();
        } finally {
            System.setErr(err);
        }
        assertTrue(log.toString(StandardCharsets.UTF_8).contains("睡眠平衡模组初始化完成"));
    }

    @Test
    void operatorQueriesOwnEnergy() throws Exception {
        assertEquals(List.of("[Steve] Unknown or incomplete command", "[Steve] 你的精力值: 100.0", "[Steve] 你的精力值: 100.0"),
                run("join Steve", "chat Steve /stamina", "op Steve", "chat Steve /stamina", "chat Steve /stamina query"));
    }

    @Test
    void queryTargets() throws Exception {
        assertEquals(List.of("Steve 的精力值: 100.0", "Alex 的精力值: 100.0", "No player was found"),
                run("join Steve", "join Alex", "stamina query @a", "stamina query Nobody"));
    }

    @Test
    void setIsClampedAndNeedsAFloat() throws Exception {
        assertEquals(List.of("已设置 Steve 的精力值为: 100.0", "[Steve] 已设置你的精力值为: 50.0",
                        "[Steve] Unknown or incomplete command", "Invalid float 'abc'"),
                run("join Steve", "op Steve", "stamina set 150 Steve", "chat Steve /stamina set 50",
                        "chat Steve /stamina set", "stamina set abc Steve"));
    }

    @Test
    void addRaisesAndLowers() throws Exception {
        assertEquals(List.of("Steve 的精力值已减少至: 80.0", "[Steve] 你的精力值已增加至: 85.0", "[Steve] 你的精力值已减少至: 75.0"),
                run("join Steve", "op Steve", "stamina add -20 Steve", "chat Steve /stamina add 5", "chat Steve /stamina add -10"));
    }

    @Test
    void clearAllWipesSavedEnergy() throws Exception {
        run("join Steve", "stamina set 50 Steve");
        assertEquals(List.of("已成功清除所有玩家的持久化精力值数据！", "Steve 的精力值: 100.0"),
                run("join Steve", "stamina clearall", "stamina query Steve"));
    }

    @Test
    void movingAndBreakingCostEnergy() throws Exception {
        assertEquals(List.of("Steve 的精力值: " + (100f - 0.02f), "Steve 的精力值: " + (100f - 0.02f),
                        "Steve 的精力值: " + (100f - 0.02f - 0.02f)),
                run("join Steve", "move Steve 3 64 0", "stamina query Steve", "stamina query Steve",
                        "break Steve 1 63 0", "stamina query Steve"));
    }

    @Test
    void onlyIdlePlayersRegenerate() throws Exception {
        List<String> out = run("join Steve", "join Alex", "join Bob", "join Carl", "stamina set 50 @a", "wait 2600",
                "attack Steve 1 64 0", "use Alex 1 64 0", "interact Bob Carl", "wait 2600", "tick 20",
                "stamina query @a");
        assertEquals(List.of("Steve 的精力值: 50.0", "Alex 的精力值: 50.0", "Bob 的精力值: 50.0"), out.subList(4, 7));
        assertTrue(Float.parseFloat(out.get(7).substring("Carl 的精力值: ".length())) > 50.09f, out.get(7));
    }

    @Test
    void eachWarningOnlyOnce() throws Exception {
        List<String> out = run("join Steve", "stamina set 25 Steve", "stamina set 28 Steve", "stamina set 15 Steve",
                "stamina set 18 Steve", "stamina set 5 Steve", "stamina set 8 Steve");
        assertEquals(List.of("[Steve] 你感到有些疲惫。", "[Steve] 你感到非常疲惫。", "[Steve] 你极度疲惫，需要立即休息！"),
                out.stream().filter(line -> line.startsWith("[Steve]")).toList());
    }

    @Test
    void debuffsFollowRoundedEnergy() throws Exception {
        List<String> status = run("join Steve", "stamina set 30 Steve", "status Steve", "stamina set 25 Steve", "status Steve",
                "stamina set 20.4 Steve", "status Steve", "stamina set 10.4 Steve", "status Steve",
                "stamina set 50 Steve", "status Steve").stream().filter(line -> line.startsWith("Steve:")).toList();
        assertEquals(List.of("Steve: health 20.0, at 0 64 0, awake, effects []",
                "Steve: health 20.0, at 0 64 0, awake, effects [mining_fatigue 1, slowness 1]",
                "Steve: health 20.0, at 0 64 0, awake, effects [mining_fatigue 2, weakness 2, slowness 2]",
                "Steve: health 20.0, at 0 64 0, awake, effects [mining_fatigue 3, weakness 3, slowness 3, hunger 3]",
                "Steve: health 20.0, at 0 64 0, awake, effects []"), status);
        assertEquals(List.of("Steve: health 20.0, at 1 64 0, awake, effects [weakness 1]"),
                run("join Steve", "potion Steve weakness 1", "move Steve 1 64 0", "status Steve"));
    }

    @Test
    void exhaustionKillsAndResetsEnergy() throws Exception {
        assertEquals(List.of("[Steve] Steve累死了", "已设置 Steve 的精力值为: 100.0", "Steve: health 0.0, at 0 64 0, awake, effects []"),
                run("join Steve", "stamina set -5 Steve", "status Steve"));
    }

    @Test
    void sleepIsRefusedAboveNinety() throws Exception {
        List<String> out = run("join Steve", "sleep Steve", "status Steve", "stamina set 90.6 Steve", "sleep Steve",
                "stamina set 90.4 Steve", "sleep Steve", "status Steve");
        assertEquals(List.of("[Steve] 你精力充沛，无法入睡！", "Steve: health 20.0, at 0 64 0, awake, effects []",
                "已设置 Steve 的精力值为: 90.6", "[Steve] 你精力充沛，无法入睡！", "已设置 Steve 的精力值为: 90.4",
                "Steve: health 20.0, at 0 64 0, asleep, effects []"), out);
    }

    @Test
    void sleepingThroughRestoresEnergy() throws Exception {
        List<String> out = run("join Steve", "stamina set 25 Steve", "sleep Steve", "tick 98", "status Steve", "tick 1",
                "status Steve", "stamina query Steve");
        assertEquals(List.of("Steve: health 20.0, at 0 64 0, asleep, effects [mining_fatigue 1, slowness 1]",
                "[Steve] 睡眠恢复了你的精力", "Steve: health 20.0, at 0 64 0, awake, effects []", "Steve 的精力值: 100.0"),
                out.subList(2, 6));
    }

    @Test
    void energyIsSavedOnStopAndLoadedOnStart() throws Exception {
        run("join Steve", "stamina set 42 Steve", "stop", "stamina set 60 Steve");
        assertTrue(Files.readString(DATA_FILE).contains("42.0"));
        assertEquals(List.of("Steve 的精力值: 42.0"), run("join Steve", "stamina query Steve"));
        Files.writeString(DATA_FILE, "{not json");
        assertEquals(List.of("Steve 的精力值: 100.0"), run("join Steve", "stamina query Steve"));
    }

    @Test
    void reloadKeepsEnergy() throws Exception {
        assertEquals("Steve 的精力值: 42.0", run("join Steve", "stamina set 42 Steve", "reload", "stamina query Steve").get(1));
    }
}
