// Stand-in for Brigadier's ArgumentBuilder: a node of the command tree, with its children, requirement and command.
package com.mojang.brigadier.builder;

import com.mojang.brigadier.Command;
import com.mojang.brigadier.context.CommandContext;
import com.mojang.brigadier.exceptions.CommandSyntaxException;

import java.util.ArrayList;
import java.util.List;
import java.util.function.Predicate;

/**
 * Unlike Brigadier's builders, this node also walks the input itself: it follows the first child,
 * in order of adding, whose requirement and accepts both pass, and never backtracks to a later
 * sibling.
 */
public abstract class ArgumentBuilder<S, T extends ArgumentBuilder<S, T>> {
    private final List<ArgumentBuilder<S, ?>> children = new ArrayList<>();
    private Predicate<S> requirement = source -> true;
    private Command<S> command;

    @SuppressWarnings("unchecked")
    public T then(ArgumentBuilder<S, ?> child) {
        children.add(child);
        return (T) this;
    }

    @SuppressWarnings("unchecked")
    public T executes(Command<S> command) {
        this.command = command;
        return (T) this;
    }

    @SuppressWarnings("unchecked")
    public T requires(Predicate<S> requirement) {
        this.requirement = requirement;
        return (T) this;
    }

    // Follows words[index..] down the tree and runs the command of the node the last word reaches
    public int run(String[] words, int index, CommandContext<S> context) throws CommandSyntaxException {
        if (index == words.length && command != null) {
            return command.run(context);
        }
        if (index < words.length) {
            for (ArgumentBuilder<S, ?> child : children) {
                if (child.requirement.test(context.getSource()) && child.accepts(words[index], context)) {
                    return child.run(words, index + 1, context);
                }
            }
        }
        throw new CommandSyntaxException("Unknown or incomplete command");
    }

    protected abstract boolean accepts(String word, CommandContext<S> context) throws CommandSyntaxException;
}
