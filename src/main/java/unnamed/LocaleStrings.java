/*
 * Keeps every UI text as a row of TEXTS. Column 0 of a row is the key, column 1 the English text
 * and column 2 the Russian text. For each language one LocaleStrings is built, mapping keys to
 * that language's column. allLanguages creates the two instances lazily under the class lock and
 * keeps them in a static array, so forCode and every other caller share the same two objects. get
 * and getString both read that per-language table, and forCode falls back to the second instance
 * when no code matches.
 */
package unnamed;

import java.util.Hashtable;

/**
 * UI texts of one language.
 */
public final class LocaleStrings {

    // key, English, Russian
    private static final String[][] TEXTS = {
        {"Add", "Add", "Добавить"},
        {"Add_Station", "Add station", "Новая станция"},
        {"Back", "Back", "Назад"},
        {"Buffer", "Buffer", "Буфер"},
        {"Cancel", "Cancel", "Отмена"},
        {"Cant_connect", "Can't connect", "Нет соединения"},
        {"Connecting", "Connecting", "Соединение"},
        {"Delete", "Delete", "Удалить"},
        {"Edit", "Edit", "Изменить"},
        {"Edit_Station", "Edit station", "Изменить станцию"},
        {"Error", "Error", "Ошибка"},
        {"Error_get_file", "Can't get file: ", "Ошибка загрузки файла: "},
        {"Error_start_player_for", "Can't start player for ", "Ошибка запуска плеера для "},
        {"Exit", "Exit", "Выход"},
        {"Fill_TITLE_field", "Fill in the title", "Заполните название"},
        {"Fill_URL_field", "Fill in the link", "Заполните ссылку"},
        {"Goto_online", "Go online", "В онлайн-каталог"},
        {"Help", "Help", "Помощь"},
        {"HTTP_response_code", "HTTP response code ", "Код ответа HTTP "},
        {"Info", "Info", "Информация"},
        {"Initialize", "Initializing", "Инициализация"},
        {"Invalid_agument", "Invalid argument", "Неверный аргумент"},
        {"Invalid_URL", "Invalid URL", "Неверный URL"},
        {"Lang", "Lang", "Язык"},
        {"Link", "Link", "Ссылка"},
        {"Must_be_inited", "Player is not initialized", "Плеер не инициализирован"},
        {"Must_be_stopped", "Player must be stopped", "Плеер нужно остановить"},
        {"OK", "OK", "OK"},
        {"Online_repository", "Online repository", "Онлайн-каталог"},
        {"Operation_interrupted", "Operation interrupted", "Операция прервана"},
        {"Play", "Play", "Играть"},
        {"Prefetched", "Prefetched", "Загружено"},
        {"Prefetching", "Prefetching", "Загрузка"},
        {"Queue_is_empty", "Queue is empty", "Очередь пуста"},
        {"Reconnecting", "Reconnecting", "Повторное соединение"},
        {"Repository", "Repository", "Каталог"},
        {"Saved_in_playlist", " saved in playlist", " сохранена в плейлисте"},
        {"Station_in_playlist", "Already in playlist: ", "Уже в плейлисте: "},
        {"Stop", "Stop", "Стоп"},
        {"Title", "Title", "Название"},
        {"Try_again", "Trying again", "Повтор"},
        {"Unsupported_content_type_BEGIN", "Content type ", "Тип данных "},
        {"Unsupported_content_type_END", " is not supported", " не поддерживается"},
        {"Warning", "Warning", "Внимание"},
        {"Help_1", "LEFT / RIGHT: previous / next station. UP / DOWN: volume down / up. FIRE: play or stop the station; on an empty playlist, add one. The menu holds Play, Edit, Add, Delete, Lang and Exit.",
                   "ВЛЕВО / ВПРАВО: предыдущая / следующая станция. ВВЕРХ / ВНИЗ: тише / громче. Центральная клавиша: играть или остановить станцию; в пустом плейлисте - добавить. В меню: Играть, Изменить, Добавить, Удалить, Язык и Выход."},
        {"Help_2", "Change the title and the link (http://...) of the station, then OK to save it or Cancel to keep it as it was.",
                   "Измените название и ссылку (http://...) станции, затем OK, чтобы сохранить, или Отмена, чтобы оставить как было."},
        {"Help_3", "Enter the title and the stream link (http://...) of a station, then OK. Online repository lists stations to add by choosing them.",
                   "Введите название и ссылку на поток (http://...) станции, затем OK. Онлайн-каталог показывает станции, которые можно добавить выбором."}
    };

    /**
     * Filled on the first call to allLanguages and kept from then on. Index 0 is English and index
     * 1 Russian, and forCode relies on that order for its fallback.
     */
    private static LocaleStrings[] languages;

    /**
     * forCode compares this with equals, so a stored code must match exactly, case included: "EN"
     * would not find the English texts.
     */
    public final String code;
    /**
     * The language's name in that language, e.g. "Русский" for ru, as the language choice lists
     * it.
     */
    private final String name;
    /**
     * Maps each key to this language's text. Hashtable refuses null values, so every TEXTS row
     * needs a text in each column.
     */
    private final Hashtable texts;

    private LocaleStrings(String code, String name, int column) {
        this.code = code;
        this.name = name;
        // The row count is only the initial capacity; the table still grows if more rows are
        // added.
        texts = new Hashtable(TEXTS.length);
        for (int i = 0; i < TEXTS.length; i++) {
            // column picks the language: 1 stores the English text and 2 the Russian one. If a key
            // appeared twice in TEXTS, the later row would overwrite the earlier one.
            texts.put(TEXTS[i][0], TEXTS[i][column]);
        }
    }

    /**
     * @return every language the program speaks, one instance each.
     */
    public static synchronized LocaleStrings[] allLanguages() {
        // The class lock makes this check and the assignment below one step, so two threads
        // calling at once cannot build two different arrays.
        if (languages == null) {
            languages = new LocaleStrings[] {
                new LocaleStrings("en", "English", 1),
                new LocaleStrings("ru", "Русский", 2)
            };
        }
        // Every call returns the same array, so index-based lookups such as the fallback in
        // forCode always see the same two instances.
        return languages;
    }

    /**
     * @param code language code, as the playlist stores it.
     * @return the texts of that language; Russian for an unknown code.
     */
    public static LocaleStrings forCode(String code) {
        // This is a linear search over the two languages. A null code makes equals return false
        // for both, which leads to the fallback.
        LocaleStrings[] all = allLanguages();
        for (int i = 0; i < all.length; i++) {
            if (all[i].code.equals(code)) {
                return all[i];
            }
        }
        // This is the fallback for an unknown or null code: index 1, the Russian texts. For
        // example, forCode("de") returns the same object as forCode("ru").
        return all[1];
    }

    public final String getName() {
        return name;
    }

    /**
     * A key missing from TEXTS, e.g. "Help_4", gives null, and the caller receives that null.
     */
    public final String getString(String key) {
        return (String) texts.get(key);
    }

    /**
     * Same lookup as getString, through the same table.
     */
    public final String get(String key) {
        return getString(key);
    }
}
