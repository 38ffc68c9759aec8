/*
 * Shared by the stand-ins of the SDK's native libraries (dict-parser, localTransEngine, ynmt):
 * a UTF-8 table of "source<TAB>target" lines, looked up whole or phrase by phrase.
 */
#ifndef PHRASE_TABLE_H
#define PHRASE_TABLE_H

#include <ctype.h>
#include <stdio.h>
#include <stdlib.h>
#include <string.h>
#include <strings.h>

typedef struct {
    char *source;
    char *target;
} phrase_t;

typedef struct {
    phrase_t *phrases;
    int count;
} phrase_table_t;

static void phrase_table_free(phrase_table_t *table) {
    for (int i = 0; i < table->count; i++) {
        free(table->phrases[i].source);
        free(table->phrases[i].target);
    }
    free(table->phrases);
    table->phrases = NULL;
    table->count = 0;
}

/* Parses the lines of data; 0 when every non-empty line holds a tab, -2 when one does not. */
static int phrase_table_parse(phrase_table_t *table, const char *data, size_t length) {
    phrase_table_free(table);
    size_t start = 0;
    while (start < length) {
        size_t end = start;
        while (end < length && data[end] != '\n') {
            end++;
        }
        size_t line_end = end;
        if (line_end > start && data[line_end - 1] == '\r') {
            line_end--;
        }
        if (line_end > start) {
            const char *tab = memchr(data + start, '\t', line_end - start);
            if (tab == NULL) {
                phrase_table_free(table);
                return -2;
            }
            table->phrases = realloc(table->phrases, sizeof(phrase_t) * (table->count + 1));
            phrase_t *phrase = &table->phrases[table->count++];
            phrase->source = strndup(data + start, tab - (data + start));
            phrase->target = strndup(tab + 1, data + line_end - (tab + 1));
        }
        start = end + 1;
    }
    return 0;
}

/* Reads the whole file; NULL when it can't be read. */
static char *read_file(const char *path, size_t *length) {
    FILE *file = fopen(path, "rb");
    if (file == NULL) {
        return NULL;
    }
    fseek(file, 0, SEEK_END);
    long size = ftell(file);
    fseek(file, 0, SEEK_SET);
    char *data = malloc(size + 1);
    *length = fread(data, 1, size, file);
    data[*length] = '\0';
    fclose(file);
    return data;
}

/* 0 loaded, -1 the file can't be read, -2 a line is not "source<TAB>target". */
static int phrase_table_load(phrase_table_t *table, const char *path) {
    size_t length = 0;
    char *data = read_file(path, &length);
    if (data == NULL) {
        phrase_table_free(table);
        return -1;
    }
    int result = phrase_table_parse(table, data, length);
    free(data);
    return result;
}

static int is_word_byte(unsigned char c) {
    return c < 0x80 && isalnum(c);
}

static size_t utf8_char_length(unsigned char c) {
    if (c >= 0xF0) return 4;
    if (c >= 0xE0) return 3;
    if (c >= 0xC0) return 2;
    return 1;
}

static void append(char **out, size_t *length, const char *text, size_t size) {
    *out = realloc(*out, *length + size + 1);
    memcpy(*out + *length, text, size);
    *length += size;
    (*out)[*length] = '\0';
}

/* Appends a piece, with a space between two pieces that both meet at a letter or digit. */
static void append_piece(char **out, size_t *length, const char *piece, size_t size) {
    if (*length > 0 && size > 0 && is_word_byte((unsigned char) (*out)[*length - 1])
            && is_word_byte((unsigned char) piece[0])) {
        append(out, length, " ", 1);
    }
    append(out, length, piece, size);
}

/*
 * Translates text: a whole sentence listed in the table gives its target; otherwise, from left to
 * right, the longest listed phrase (ASCII letters in any case, ending at a word boundary) gives
 * its target and anything unlisted is kept as it is. The result is malloc'ed.
 */
static char *phrase_table_translate(const phrase_table_t *table, const char *text) {
    size_t begin = 0, end = strlen(text);
    while (begin < end && isspace((unsigned char) text[begin])) begin++;
    while (end > begin && isspace((unsigned char) text[end - 1])) end--;

    char *out = NULL;
    size_t length = 0;
    append(&out, &length, "", 0);
    for (int i = 0; i < table->count; i++) {
        if (strlen(table->phrases[i].source) == end - begin
                && strncasecmp(table->phrases[i].source, text + begin, end - begin) == 0) {
            append(&out, &length, table->phrases[i].target, strlen(table->phrases[i].target));
            return out;
        }
    }
    size_t position = begin;
    while (position < end) {
        if (isspace((unsigned char) text[position])) {
            position++;
            continue;
        }
        int best = -1;
        size_t best_length = 0;
        for (int i = 0; i < table->count; i++) {
            size_t size = strlen(table->phrases[i].source);
            if (size == 0 || size <= best_length || position + size > end
                    || strncasecmp(table->phrases[i].source, text + position, size) != 0) {
                continue;
            }
            if (is_word_byte((unsigned char) text[position + size - 1])
                    && position + size < end && is_word_byte((unsigned char) text[position + size])) {
                continue;
            }
            best = i;
            best_length = size;
        }
        if (best >= 0) {
            append_piece(&out, &length, table->phrases[best].target, strlen(table->phrases[best].target));
            position += best_length;
        } else {
            size_t size = 0;
            if (is_word_byte((unsigned char) text[position])) {
                while (position + size < end && is_word_byte((unsigned char) text[position + size])) size++;
            } else {
                size = utf8_char_length((unsigned char) text[position]);
                if (position + size > end) size = end - position;
            }
            append_piece(&out, &length, text + position, size);
            position += size;
        }
    }
    return out;
}

#endif
